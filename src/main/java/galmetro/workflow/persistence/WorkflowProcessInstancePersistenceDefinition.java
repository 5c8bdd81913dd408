/*
 * Maps WorkflowProcessInstancePersistence to its table with Id as key, and adds reads and deletes
 * of all rows of one process.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class WorkflowProcessInstancePersistenceDefinition extends DbObjectDefinition<WorkflowProcessInstancePersistence> {

    public WorkflowProcessInstancePersistenceDefinition() {
        // Order matches values(): Id, ProcessId, ParameterName, Value.
        super("WorkflowProcessInstancePersistence", "Id", "ProcessId", "ParameterName", "Value");
    }

    @Override
    protected Object[] values(WorkflowProcessInstancePersistence entity) {
        return new Object[] {entity.getId(), entity.getProcessId(), entity.getParameterName(), entity.getValue()};
    }

    @Override
    protected WorkflowProcessInstancePersistence read(ResultSet resultSet) throws SQLException {
        WorkflowProcessInstancePersistence entity = new WorkflowProcessInstancePersistence();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setProcessId(resultSet.getObject("ProcessId", UUID.class));
        entity.setParameterName(resultSet.getString("ParameterName"));
        entity.setValue(resultSet.getString("Value"));
        return entity;
    }

    public List<WorkflowProcessInstancePersistence> selectByProcessId(Connection connection, UUID processId)
            throws SQLException {
        // Unordered; a process with no stored parameters gives an empty list.
        return select(connection, "ProcessId = ?", processId);
    }

    public int deleteByProcessId(Connection connection, UUID processId) throws SQLException {
        // Removes every parameter row of the process at once and returns their count, zero when
        // there are none.
        return execute(connection, "DELETE FROM WorkflowProcessInstancePersistence WHERE ProcessId = ?", processId);
    }
}
