/*
 * Runs the ProcessSchemeDefinitionTest cases on the shared test data source, with a new
 * WorkflowProcessSchemeDefinition for each getInstance call.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public class PostgreSqlProcessSchemeDefinitionTest extends ProcessSchemeDefinitionTest {

    @Override
    public DataSource getDataSource() {
        return PostgreSqlTestDataSource.get();
    }

    @Override
    public WorkflowProcessSchemeDefinition getInstance() {
        return new WorkflowProcessSchemeDefinition();
    }
}
