/*
 * Abstract JUnit test that runs one WorkflowScheme row through insert, select, update, select,
 * delete and select again, using the table object from getInstance. Each step takes its own
 * connection from getDataSource and closes it with try-with-resources, so each check reads what
 * the earlier steps left behind. The random code keeps the row apart from any existing data.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Assert;
import org.junit.Test;

public abstract class SchemeDefinitionTest implements TableEntityTest<WorkflowSchemeDefinition, WorkflowScheme> {
    @Test
    public void testSql() throws SQLException {
        DataSource dataSource = getDataSource();
        String code = UUID.randomUUID().toString();
        String scheme = UUID.randomUUID().toString();
        String schemeNew = UUID.randomUUID().toString();

        //insert
        try (Connection connection = dataSource.getConnection()) {
            WorkflowScheme workflowScheme = new WorkflowScheme();
            workflowScheme.setCode(code);
            workflowScheme.setScheme(scheme);
            // Each write step must report exactly one affected row.
            Assert.assertEquals(1, getInstance().insert(connection, workflowScheme));
        }

        // select
        try (Connection connection = dataSource.getConnection()) {
            WorkflowScheme workflowScheme = getInstance().selectByKey(connection, code);
            Assert.assertNotNull(workflowScheme);
            Assert.assertEquals(code, workflowScheme.getCode());
            Assert.assertEquals(scheme, workflowScheme.getScheme());
        }

        // update
        try (Connection connection = dataSource.getConnection()) {
            WorkflowScheme workflowScheme = getInstance().selectByKey(connection, code);
            // Only the scheme text changes; the code stays the key used to find the row again.
            workflowScheme.setScheme(schemeNew);
            Assert.assertEquals(1, getInstance().update(connection, workflowScheme));
        }

        // select updated
        try (Connection connection = dataSource.getConnection()) {
            WorkflowScheme workflowScheme = getInstance().selectByKey(connection, code);
            Assert.assertNotNull(workflowScheme);
            Assert.assertEquals(code, workflowScheme.getCode());
            Assert.assertEquals(schemeNew, workflowScheme.getScheme());
        }

        // delete
        try (Connection connection = dataSource.getConnection()) {
            Assert.assertEquals(1, getInstance().delete(connection, code));
        }

        // select deleted
        try (Connection connection = dataSource.getConnection()) {
            // After the delete, a lookup by the same key must return null rather than throw.
            Assert.assertNull(getInstance().selectByKey(connection, code));
        }
    }
}
