/*
 * Maps WorkflowGlobalParameter to its table with Id as key, and adds reads and deletes by Type or
 * by Type and Name through the base class's select and execute.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class WorkflowGlobalParameterDefinition extends DbObjectDefinition<WorkflowGlobalParameter> {

    public WorkflowGlobalParameterDefinition() {
        // Column order must match values(): Id, Type, Name, Value, key first.
        super("WorkflowGlobalParameter", "Id", "Type", "Name", "Value");
    }

    @Override
    protected Object[] values(WorkflowGlobalParameter entity) {
        return new Object[] {entity.getId(), entity.getType(), entity.getName(), entity.getValue()};
    }

    @Override
    protected WorkflowGlobalParameter read(ResultSet resultSet) throws SQLException {
        WorkflowGlobalParameter entity = new WorkflowGlobalParameter();
        // The Id is read back as a UUID object rather than text.
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setType(resultSet.getString("Type"));
        entity.setName(resultSet.getString("Name"));
        entity.setValue(resultSet.getString("Value"));
        return entity;
    }

    public List<WorkflowGlobalParameter> selectByType(Connection connection, String type) throws SQLException {
        // Sorted by Name so callers get a stable order; an unknown type gives an empty list.
        return select(connection, "Type = ? ORDER BY Name", type);
    }

    public WorkflowGlobalParameter selectByTypeAndName(Connection connection, String type, String name)
            throws SQLException {
        // If several rows share type and name, only the first the database returns is given back;
        // none gives null.
        List<WorkflowGlobalParameter> parameters = select(connection, "Type = ? AND Name = ?", type, name);
        return parameters.isEmpty() ? null : parameters.get(0);
    }

    public int deleteByType(Connection connection, String type) throws SQLException {
        // Returns the count of rows removed, zero when the type has none.
        return execute(connection, "DELETE FROM WorkflowGlobalParameter WHERE Type = ?", type);
    }

    public int deleteByTypeAndName(Connection connection, String type, String name) throws SQLException {
        return execute(connection, "DELETE FROM WorkflowGlobalParameter WHERE Type = ? AND Name = ?", type, name);
    }
}
