/*
 * Runs the ParamTest cases against a new WorkflowSqlProvider built on the shared test data source.
 */
package galmetro.workflow.core.runtime;

import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.WorkflowSqlProvider;

public class PostgreSqlParamTest extends ParamTest {

    @Override
    WorkflowSqlProvider getWorkflowSqlProvider() {
        return new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
    }
}
