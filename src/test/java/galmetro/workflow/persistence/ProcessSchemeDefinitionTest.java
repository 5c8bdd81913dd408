/*
 * Exercises a workflow process-scheme mapping end to end. One scheme row with random field values
 * is inserted, read back by key and compared field by field. It is then queried with different
 * filter combinations, marked obsolete by code and by code plus hash, and finally deleted by id.
 * Every step opens and closes its own connection, and the closing delete removes the row so the
 * random codes do not build up across runs.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Assert;
import org.junit.Test;

public abstract class ProcessSchemeDefinitionTest implements TableEntityTest<WorkflowProcessSchemeDefinition, WorkflowProcessScheme> {

    @Test
    public void select() throws SQLException {
        final DataSource dataSource = getDataSource();

        final String definingParameters = UUID.randomUUID().toString();
        final String definingParametersHash = UUID.randomUUID().toString();
        final UUID id = UUID.randomUUID();
        // The clock's parity picks true or false per run, so both flag values get stored and
        // compared over many runs; for example, a time ending in 4 ms gives true.
        final boolean isObsolete = System.currentTimeMillis() % 2 == 0;
        final String schemeCode = UUID.randomUUID().toString();
        final String scheme = UUID.randomUUID().toString();
        final UUID rootSchemeId = UUID.randomUUID();
        final String rootSchemeCode = UUID.randomUUID().toString();
        final String allowedActivities = UUID.randomUUID().toString();
        final String startingTransition = UUID.randomUUID().toString();

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessScheme workflowProcessScheme = new WorkflowProcessScheme();
            workflowProcessScheme.setDefiningParameters(definingParameters);
            workflowProcessScheme.setDefiningParametersHash(definingParametersHash);
            workflowProcessScheme.setId(id);
            workflowProcessScheme.setObsolete(isObsolete);
            workflowProcessScheme.setSchemeCode(schemeCode);
            workflowProcessScheme.setScheme(scheme);
            workflowProcessScheme.setRootSchemeId(rootSchemeId);
            workflowProcessScheme.setRootSchemeCode(rootSchemeCode);
            workflowProcessScheme.setAllowedActivities(allowedActivities);
            workflowProcessScheme.setStartingTransition(startingTransition);

            // Every field is set before the insert so that the read-back below can compare each
            // column.
            Assert.assertEquals(1, getInstance().insert(connection, workflowProcessScheme));
        }

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessScheme workflowProcessScheme = getInstance().selectByKey(connection, id);
            Assert.assertNotNull(workflowProcessScheme);

            Assert.assertEquals(definingParameters, workflowProcessScheme.getDefiningParameters());
            Assert.assertEquals(definingParametersHash, workflowProcessScheme.getDefiningParametersHash());
            Assert.assertEquals(id, workflowProcessScheme.getId());
            Assert.assertEquals(isObsolete, workflowProcessScheme.isObsolete());
            Assert.assertEquals(schemeCode, workflowProcessScheme.getSchemeCode());
            Assert.assertEquals(scheme, workflowProcessScheme.getScheme());
            Assert.assertEquals(rootSchemeId, workflowProcessScheme.getRootSchemeId());
            Assert.assertEquals(rootSchemeCode, workflowProcessScheme.getRootSchemeCode());
            Assert.assertEquals(allowedActivities, workflowProcessScheme.getAllowedActivities());
            Assert.assertEquals(startingTransition, workflowProcessScheme.getStartingTransition());

            // The four select calls vary only the obsolete and root-scheme-id filters. The
            // assertions expect zero rows whenever the root scheme id argument is null, even with
            // a matching code and hash. They expect one row when it equals the stored
            // rootSchemeId, whether or not the obsolete filter is given.
            Assert.assertEquals(0, getInstance().select(connection, schemeCode, definingParametersHash, null, null).size());
            Assert.assertEquals(0, getInstance().select(connection, schemeCode, definingParametersHash, isObsolete, null).size());
            Assert.assertEquals(1, getInstance().select(connection, schemeCode, definingParametersHash, null, rootSchemeId).size());
            Assert.assertEquals(1, getInstance().select(connection, schemeCode, definingParametersHash, isObsolete, rootSchemeId).size());
        }

        try (Connection connection = dataSource.getConnection()) {
            // rootSchemeCode is a separate random string from schemeCode. The expected count of 1
            // on the second call therefore means the single-argument setObsolete must also match
            // the row through its root scheme code.
            Assert.assertEquals(1, getInstance().setObsolete(connection, schemeCode));
            Assert.assertEquals(1, getInstance().setObsolete(connection, rootSchemeCode));
        }

        try (Connection connection = dataSource.getConnection()) {
            // A null hash is expected to match nothing, while the stored hash finds the one row.
            // The count is still 1 even though the row was already marked obsolete above.
            Assert.assertEquals(0, getInstance().setObsolete(connection, schemeCode, null));
            Assert.assertEquals(1, getInstance().setObsolete(connection, schemeCode, definingParametersHash));
        }

        try (Connection connection = dataSource.getConnection()) {
            // Deleting by id reports the single affected row and leaves the table as it was before
            // the test.
            Assert.assertEquals(1, getInstance().delete(connection, id));
        }
    }

}
