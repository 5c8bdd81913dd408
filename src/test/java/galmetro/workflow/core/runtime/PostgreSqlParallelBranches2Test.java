/*
 * Runs the ParallelBranches2Test cases against a new WorkflowSqlProvider built on the shared test
 * data source.
 */
package galmetro.workflow.core.runtime;

import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.WorkflowSqlProvider;

public class PostgreSqlParallelBranches2Test extends ParallelBranches2Test {

    @Override
    WorkflowSqlProvider getWorkflowSqlProvider() {
        return new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
    }
}
