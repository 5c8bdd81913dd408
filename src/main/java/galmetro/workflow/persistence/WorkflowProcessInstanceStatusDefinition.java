/*
 * Maps WorkflowProcessInstanceStatus to its two-column table through the base class's generic
 * statements.
 */
package galmetro.workflow.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class WorkflowProcessInstanceStatusDefinition extends DbObjectDefinition<WorkflowProcessInstanceStatus> {

    public WorkflowProcessInstanceStatusDefinition() {
        // With only Id and Status, update becomes SET Status = ? WHERE Id = ?.
        super("WorkflowProcessInstanceStatus", "Id", "Status");
    }

    @Override
    protected Object[] values(WorkflowProcessInstanceStatus entity) {
        return new Object[] {entity.getId(), entity.getStatus()};
    }

    @Override
    protected WorkflowProcessInstanceStatus read(ResultSet resultSet) throws SQLException {
        WorkflowProcessInstanceStatus entity = new WorkflowProcessInstanceStatus();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setStatus(resultSet.getString("Status"));
        return entity;
    }
}
