/*
 * Runs the tests inherited from SecurityInWorkflowEngineTest with a WorkflowSqlProvider over the
 * single PostgreSQL data source shared by the tests.
 */
package galmetro.workflow.core.runtime;

import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.WorkflowSqlProvider;

public class PostgreSqlSecurityInWorkflowEngineTest extends SecurityInWorkflowEngineTest {

    @Override
    WorkflowSqlProvider getWorkflowSqlProvider() {
        return new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
    }
}
