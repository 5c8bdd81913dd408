package galmetro.workflow.persistence;

import javax.sql.DataSource;

import galmetro.workflow.example.WorkflowExample;

/**
 * The test database: the example's, from WORKFLOW_DB_URL, WORKFLOW_DB_USER and WORKFLOW_DB_PASSWORD.
 */
public final class PostgreSqlTestDataSource {
    private static final DataSource DATA_SOURCE = WorkflowExample.dataSource();

    public static DataSource get() {
        return DATA_SOURCE;
    }

    private PostgreSqlTestDataSource() {
    }
}
