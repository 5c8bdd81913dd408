/*
 * Maps WorkflowProcessTimer rows to the WorkflowProcessTimer table and provides the timer queries
 * the provider's scheduling relies on. These find the earliest pending timer, claim due timers
 * under row locks, flag the claimed ones as ignored and clear those flags again.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WorkflowProcessTimerDefinition extends DbObjectDefinition<WorkflowProcessTimer> {

    public WorkflowProcessTimerDefinition() {
        super("WorkflowProcessTimer", "Id", "ProcessId", "Name", "NextExecutionDateTime", "Ignore");
    }

    @Override
    protected Object[] values(WorkflowProcessTimer entity) {
        return new Object[] {entity.getId(), entity.getProcessId(), entity.getName(),
                entity.getNextExecutionDateTime(), entity.isIgnore()};
    }

    @Override
    protected WorkflowProcessTimer read(ResultSet resultSet) throws SQLException {
        WorkflowProcessTimer entity = new WorkflowProcessTimer();
        entity.setId(resultSet.getObject("Id", UUID.class));
        entity.setProcessId(resultSet.getObject("ProcessId", UUID.class));
        entity.setName(resultSet.getString("Name"));
        entity.setNextExecutionDateTime(getDate(resultSet, "NextExecutionDateTime"));
        entity.setIgnore(resultSet.getBoolean("Ignore"));
        return entity;
    }

    public int deleteByProcessId(Connection connection, UUID processId) throws SQLException {
        return execute(connection, "DELETE FROM WorkflowProcessTimer WHERE ProcessId = ?", processId);
    }

    /**
     * Deletes the process's timers except those named in the list.
     */
    public int deleteByProcessId(Connection connection, UUID processId, List<String> timersIgnoreList)
            throws SQLException {
        // The names are bound as one varchar array. With an empty list, Name = ANY of it is false
        // for every row, so all of the process's timers are deleted.
        return execute(connection, "DELETE FROM WorkflowProcessTimer WHERE ProcessId = ? AND NOT (Name = ANY (?))",
                processId, connection.createArrayOf("varchar", timersIgnoreList.toArray()));
    }

    public WorkflowProcessTimer selectByProcessIdAndName(Connection connection, UUID processId, String name)
            throws SQLException {
        List<WorkflowProcessTimer> timers = select(connection, "ProcessId = ? AND Name = ?", processId, name);
        // No ORDER BY is applied, so if several rows share the same process and name, which one
        // comes back is not fixed.
        return timers.isEmpty() ? null : timers.get(0);
    }

    public int clearTimersIgnore(Connection connection) throws SQLException {
        // Only rows that are currently flagged are touched; the returned count is how many were
        // reset.
        return execute(connection, "UPDATE WorkflowProcessTimer SET Ignore = FALSE WHERE Ignore");
    }

    /**
     * The timer not ignored that is due first, or null.
     */
    public WorkflowProcessTimer getCloseExecutionTimer(Connection connection) throws SQLException {
        // The ORDER BY and LIMIT travel inside the condition text, so the single row returned is
        // the one with the earliest NextExecutionDateTime among unflagged timers.
        List<WorkflowProcessTimer> timers = select(connection, "NOT Ignore ORDER BY NextExecutionDateTime LIMIT 1");
        return timers.isEmpty() ? null : timers.get(0);
    }

    /**
     * The timers not ignored and due at the date, locked, skipping those another transaction holds.
     */
    public List<WorkflowProcessTimer> getTimersToExecute(Connection connection, Date now) throws SQLException {
        // The row locks last until the surrounding transaction ends, so they only hold across
        // statements with auto-commit off, which is how the provider calls this. SKIP LOCKED
        // passes over rows another transaction has claimed instead of waiting for them.
        return select(connection, "NOT Ignore AND NextExecutionDateTime <= ? FOR UPDATE SKIP LOCKED", now);
    }

    public int setIgnore(Connection connection, Collection<WorkflowProcessTimer> timers) throws SQLException {
        List<UUID> ids = new ArrayList<>();
        for (WorkflowProcessTimer timer : timers) {
            ids.add(timer.getId());
        }
        // The ids are bound as a single uuid array; an empty collection gives an empty array and
        // updates no rows.
        return execute(connection, "UPDATE WorkflowProcessTimer SET Ignore = TRUE WHERE Id = ANY (?)",
                connection.createArrayOf("uuid", ids.toArray()));
    }
}
