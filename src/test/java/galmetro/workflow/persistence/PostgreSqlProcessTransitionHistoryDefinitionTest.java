/*
 * Runs the ProcessTransitionHistoryDefinitionTest cases on the shared test data source, with a new
 * WorkflowProcessTransitionHistoryDefinition each time getInstance is called.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public class PostgreSqlProcessTransitionHistoryDefinitionTest extends ProcessTransitionHistoryDefinitionTest {

    @Override
    public DataSource getDataSource() {
        return PostgreSqlTestDataSource.get();
    }

    @Override
    public WorkflowProcessTransitionHistoryDefinition getInstance() {
        return new WorkflowProcessTransitionHistoryDefinition();
    }
}
