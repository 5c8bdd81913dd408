/*
 * Runs the ProcessInstancePersistenceDefinitionTest cases on the shared test data source, with a
 * new WorkflowProcessInstancePersistenceDefinition each time getInstance is called.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public class PostgreSqlProcessInstancePersistenceDefinitionTest extends ProcessInstancePersistenceDefinitionTest {

    @Override
    public DataSource getDataSource() {
        return PostgreSqlTestDataSource.get();
    }

    @Override
    public WorkflowProcessInstancePersistenceDefinition getInstance() {
        return new WorkflowProcessInstancePersistenceDefinition();
    }
}
