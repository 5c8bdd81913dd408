/*
 * Runs the ProviderTest cases with a new WorkflowSqlProvider on the shared test data source.
 */
package galmetro.workflow.persistence;

public class PostgreSqlProviderTest extends ProviderTest<WorkflowSqlProvider> {

    @Override
    protected WorkflowSqlProvider getProvider() {
        return new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
    }
}
