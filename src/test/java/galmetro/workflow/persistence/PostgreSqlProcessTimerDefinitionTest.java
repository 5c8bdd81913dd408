/*
 * Runs the ProcessTimerDefinitionTest cases on the shared test data source, with a new
 * WorkflowProcessTimerDefinition for each getInstance call.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public class PostgreSqlProcessTimerDefinitionTest extends ProcessTimerDefinitionTest {

    @Override
    public DataSource getDataSource() {
        return PostgreSqlTestDataSource.get();
    }

    @Override
    public WorkflowProcessTimerDefinition getInstance() {
        return new WorkflowProcessTimerDefinition();
    }
}
