package galmetro.workflow;

import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.WorkflowSqlProvider;

/**
 * Runs only under the timers profile: see the README.
 */
public class PostgreSqlTimerTest extends TimerTest {

    @Override
    WorkflowSqlProvider getWorkflowSqlProvider() {
        return new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
    }
}
