/*
 * Maps WorkflowProcessTransitionHistory rows to and from the WorkflowProcessTransitionHistory
 * table. The provider inserts one row after each transition and deletes all of a process's rows
 * when that process is removed.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class WorkflowProcessTransitionHistoryDefinition extends DbObjectDefinition<WorkflowProcessTransitionHistory> {

    public WorkflowProcessTransitionHistoryDefinition() {
        // Twelve columns, in the same order in which values() lists the entity's fields; read()
        // must use the same labels.
        super("WorkflowProcessTransitionHistory", "Id", "ProcessId", "ExecutorIdentityId", "ActorIdentityId",
                "FromActivityName", "ToActivityName", "FromStateName", "ToStateName", "TransitionClassifier",
                "TransitionTime", "TriggerName", "IsFinalised");
    }

    @Override
    protected Object[] values(WorkflowProcessTransitionHistory entity) {
        return new Object[] {entity.getId(), entity.getProcessId(), entity.getExecutorIdentityId(),
                entity.getActorIdentityId(), entity.getFromActivityName(), entity.getToActivityName(),
                entity.getFromStateName(), entity.getToStateName(), entity.getTransitionClassifier(),
                entity.getTransitionTime(), entity.getTriggerName(), entity.isFinalised()};
    }

    @Override
    protected WorkflowProcessTransitionHistory read(ResultSet resultSet) throws SQLException {
        WorkflowProcessTransitionHistory entity = new WorkflowProcessTransitionHistory();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setProcessId(resultSet.getObject("ProcessId", UUID.class));
        entity.setExecutorIdentityId(resultSet.getString("ExecutorIdentityId"));
        entity.setActorIdentityId(resultSet.getString("ActorIdentityId"));
        entity.setFromActivityName(resultSet.getString("FromActivityName"));
        entity.setToActivityName(resultSet.getString("ToActivityName"));
        entity.setFromStateName(resultSet.getString("FromStateName"));
        entity.setToStateName(resultSet.getString("ToStateName"));
        entity.setTransitionClassifier(resultSet.getString("TransitionClassifier"));
        // TransitionTime is read through the inherited getDate helper rather than a plain JDBC
        // getter, the same way timer dates are read.
        entity.setTransitionTime(getDate(resultSet, "TransitionTime"));
        entity.setTriggerName(resultSet.getString("TriggerName"));
        // A SQL NULL in IsFinalised reads as false, because getBoolean returns false for NULL.
        entity.setFinalised(resultSet.getBoolean("IsFinalised"));
        return entity;
    }

    public int deleteByProcessId(Connection connection, UUID processId) throws SQLException {
        // Returns the number of history rows removed, which is zero when the process has none.
        return execute(connection, "DELETE FROM WorkflowProcessTransitionHistory WHERE ProcessId = ?", processId);
    }
}
