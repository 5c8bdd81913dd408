/*
 * Runs the SchemeDefinitionTest cases on the shared test data source, with a new
 * WorkflowSchemeDefinition for each getInstance call.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public class PostgreSqlSchemeDefinitionTest extends SchemeDefinitionTest {

    @Override
    public DataSource getDataSource() {
        return PostgreSqlTestDataSource.get();
    }

    @Override
    public WorkflowSchemeDefinition getInstance() {
        return new WorkflowSchemeDefinition();
    }
}
