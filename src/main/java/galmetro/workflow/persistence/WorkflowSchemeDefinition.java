/*
 * Maps WorkflowScheme rows, each pairing a scheme code with its stored text, to and from the
 * WorkflowScheme table.
 */
package galmetro.workflow.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkflowSchemeDefinition extends DbObjectDefinition<WorkflowScheme> {

    public WorkflowSchemeDefinition() {
        // Code is listed first; the provider looks up and updates schemes by code through the
        // inherited key operations.
        super("WorkflowScheme", "Code", "Scheme");
    }

    @Override
    protected Object[] values(WorkflowScheme entity) {
        return new Object[] {entity.getCode(), entity.getScheme()};
    }

    @Override
    protected WorkflowScheme read(ResultSet resultSet) throws SQLException {
        WorkflowScheme entity = new WorkflowScheme();
        entity.setCode(resultSet.getString("Code"));
        entity.setScheme(resultSet.getString("Scheme"));
        return entity;
    }
}
