/*
 * Maps WorkflowProcessInstance to its table with Id as key, and adds a lookup of rows by parent
 * process.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class WorkflowProcessInstanceDefinition extends DbObjectDefinition<WorkflowProcessInstance> {

    public WorkflowProcessInstanceDefinition() {
        // The order must match values(), key first, since update moves the first value to the
        // WHERE clause.
        super("WorkflowProcessInstance", "Id", "StateName", "ActivityName", "SchemeId", "ParentProcessId",
                "RootProcessId", "StartingTransition", "IsDeterminingParametersChanged");
    }

    @Override
    protected Object[] values(WorkflowProcessInstance entity) {
        return new Object[] {entity.getId(), entity.getStateName(), entity.getActivityName(), entity.getSchemeId(),
                entity.getParentProcessId(), entity.getRootProcessId(), entity.getStartingTransition(),
                entity.isDeterminingParametersChanged()};
    }

    @Override
    protected WorkflowProcessInstance read(ResultSet resultSet) throws SQLException {
        WorkflowProcessInstance entity = new WorkflowProcessInstance();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setStateName(resultSet.getString("StateName"));
        entity.setActivityName(resultSet.getString("ActivityName"));
        entity.setSchemeId(resultSet.getObject("SchemeId", UUID.class));
        entity.setParentProcessId(resultSet.getObject("ParentProcessId", UUID.class));
        entity.setRootProcessId(resultSet.getObject("RootProcessId", UUID.class));
        entity.setStartingTransition(resultSet.getString("StartingTransition"));
        // JDBC's getBoolean gives false for SQL NULL, the same as the field's default.
        entity.setDeterminingParametersChanged(resultSet.getBoolean("IsDeterminingParametersChanged"));
        return entity;
    }

    public List<WorkflowProcessInstance> selectByParentProcessId(Connection connection, UUID parentProcessId)
            throws SQLException {
        // Unordered; a process with no children gives an empty list.
        return select(connection, "ParentProcessId = ?", parentProcessId);
    }
}
