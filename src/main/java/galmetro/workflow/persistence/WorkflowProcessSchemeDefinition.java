/*
 * Maps WorkflowProcessScheme rows to and from the WorkflowProcessScheme table through the
 * inherited DbObjectDefinition operations. It adds the queries the provider needs: finding a
 * process scheme by code, defining-parameter hash, obsolete flag and root scheme, and marking
 * matching rows obsolete.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorkflowProcessSchemeDefinition extends DbObjectDefinition<WorkflowProcessScheme> {

    public WorkflowProcessSchemeDefinition() {
        // The column names follow the same order in which values() returns the entity's fields,
        // and they match the labels read() asks for, so a new column needs an entry in all three
        // places.
        super("WorkflowProcessScheme", "Id", "Scheme", "DefiningParameters", "DefiningParametersHash", "SchemeCode",
                "IsObsolete", "RootSchemeCode", "RootSchemeId", "AllowedActivities", "StartingTransition");
    }

    @Override
    protected Object[] values(WorkflowProcessScheme entity) {
        return new Object[] {entity.getId(), entity.getScheme(), entity.getDefiningParameters(),
                entity.getDefiningParametersHash(), entity.getSchemeCode(), entity.isObsolete(),
                entity.getRootSchemeCode(), entity.getRootSchemeId(), entity.getAllowedActivities(),
                entity.getStartingTransition()};
    }

    @Override
    protected WorkflowProcessScheme read(ResultSet resultSet) throws SQLException {
        WorkflowProcessScheme entity = new WorkflowProcessScheme();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setScheme(resultSet.getString("Scheme"));
        entity.setDefiningParameters(resultSet.getString("DefiningParameters"));
        entity.setDefiningParametersHash(resultSet.getString("DefiningParametersHash"));
        entity.setSchemeCode(resultSet.getString("SchemeCode"));
        // getBoolean gives false for a SQL NULL, so a row with no IsObsolete value reads as not
        // obsolete.
        entity.setObsolete(resultSet.getBoolean("IsObsolete"));
        entity.setRootSchemeCode(resultSet.getString("RootSchemeCode"));
        // Read with getObject rather than getString, so a missing root scheme comes back as a null
        // UUID.
        entity.setRootSchemeId(resultSet.getObject("RootSchemeId", UUID.class));
        entity.setAllowedActivities(resultSet.getString("AllowedActivities"));
        entity.setStartingTransition(resultSet.getString("StartingTransition"));
        return entity;
    }

    /**
     * A null isObsolete applies no filter; a null rootSchemeId matches only rows without one.
     */
    public List<WorkflowProcessScheme> select(Connection connection, String schemeCode, String definingParametersHash,
                                              Boolean isObsolete, UUID rootSchemeId) throws SQLException {
        List<Object> parameters = new ArrayList<>();
        parameters.add(schemeCode);
        parameters.add(definingParametersHash);
        // Parameters are appended in the same order as their placeholders. For isObsolete false
        // and a null root, the condition ends in IsObsolete = ? AND RootSchemeId IS NULL, and the
        // parameters are [code, hash, false].
        String condition = "SchemeCode = ? AND DefiningParametersHash = ?";
        if (isObsolete != null) {
            condition += " AND IsObsolete = ?";
            parameters.add(isObsolete);
        }
        if (rootSchemeId == null) {
            // IS NULL is needed here because comparing a column to a bound null with = is never
            // true in SQL.
            condition += " AND RootSchemeId IS NULL";
        } else {
            condition += " AND RootSchemeId = ?";
            parameters.add(rootSchemeId);
        }
        return select(connection, condition, parameters.toArray());
    }

    /**
     * Marks obsolete the process schemes whose scheme code or root scheme code is the code.
     */
    public int setObsolete(Connection connection, String schemeCode) throws SQLException {
        // The code is bound twice, once for each placeholder; the result is the number of rows
        // updated.
        return execute(connection, "UPDATE WorkflowProcessScheme SET IsObsolete = TRUE"
                + " WHERE SchemeCode = ? OR RootSchemeCode = ?", schemeCode, schemeCode);
    }

    public int setObsolete(Connection connection, String schemeCode, String definingParametersHash)
            throws SQLException {
        return execute(connection, "UPDATE WorkflowProcessScheme SET IsObsolete = TRUE"
                + " WHERE SchemeCode = ? AND DefiningParametersHash = ?", schemeCode, definingParametersHash);
    }
}
