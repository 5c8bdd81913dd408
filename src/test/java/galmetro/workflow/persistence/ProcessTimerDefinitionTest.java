/*
 * Exercises a workflow process-timer mapping. A single timer is inserted, read back by key and
 * removed by process id. Then five timers for one process id are inserted, and all but two named
 * ones are deleted using an exclusion list. Those two leftovers, plus one more timer with the
 * ignore flag set, are used to test clearing ignore flags, finding the nearest timer, listing due
 * timers and marking a collection as ignored. All timers share the seconds-truncated time captured
 * at the start, which is already past when the due-timer query runs.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Assert;
import org.junit.Test;

public abstract class ProcessTimerDefinitionTest implements TableEntityTest<WorkflowProcessTimerDefinition, WorkflowProcessTimer> {
    @Test
    public void testSave() throws SQLException {
        final DataSource dataSource = getDataSource();

        final UUID id = UUID.randomUUID();
        final UUID processId = UUID.randomUUID();
        final String name = UUID.randomUUID().toString();
        // Integer division drops the milliseconds, e.g. 5123 ms becomes 5000 ms, so the equality
        // check after the round trip does not depend on whether the stored column keeps sub-second
        // precision.
        final Date nextExecutionDateTime = new Date((System.currentTimeMillis() / 1000) * 1000);
        // Clock parity chooses the flag value, so both true and false are stored and compared over
        // repeated runs.
        final boolean ignore = System.currentTimeMillis() % 2 == 0;

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessTimer workflowProcessTimer = getWorkflowProcessTimer(id, processId, name, nextExecutionDateTime, ignore);
            Assert.assertEquals(1, getInstance().insert(connection, workflowProcessTimer));
        }

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessTimer workflowProcessTimer = getInstance().selectByKey(connection, id);
            Assert.assertNotNull(workflowProcessTimer);

            Assert.assertEquals(id, workflowProcessTimer.getId());
            Assert.assertEquals(processId, workflowProcessTimer.getProcessId());
            Assert.assertEquals(name, workflowProcessTimer.getName());
            Assert.assertEquals(nextExecutionDateTime, workflowProcessTimer.getNextExecutionDateTime());
            Assert.assertEquals(ignore, workflowProcessTimer.isIgnore());
        }

        try (Connection connection = dataSource.getConnection()) {
            // The fresh process id owns only the timer just inserted, so exactly one row is
            // removed.
            Assert.assertEquals(1, getInstance().deleteByProcessId(connection, processId));
        }

        try (Connection connection = dataSource.getConnection()) {
            // Three timers share one name under the same process id. Each gets its own random id
            // from the shorter overload, so all three inserts succeed.
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, name, nextExecutionDateTime, false)));
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, name, nextExecutionDateTime, false)));
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, name, nextExecutionDateTime, false)));
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, "ignored", nextExecutionDateTime, false)));
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, "ignored2", nextExecutionDateTime, false)));
        }

        try (Connection connection = dataSource.getConnection()) {
            final ArrayList<String> ignoredList = new ArrayList<>();
            ignoredList.add("ignored");
            ignoredList.add("ignored2");

            // Names in the list are spared. The three timers with the random name are deleted, and
            // the two named ignored and ignored2 stay for the steps below.
            Assert.assertEquals(3, getInstance().deleteByProcessId(connection, processId, ignoredList));
        }

        try (Connection connection = dataSource.getConnection()) {
            // Reading back a spared name confirms the exclusion list kept that row.
            final WorkflowProcessTimer workflowProcessTimer = getInstance().selectByProcessIdAndName(connection, processId, "ignored");
            Assert.assertEquals(processId, workflowProcessTimer.getProcessId());
            Assert.assertEquals("ignored", workflowProcessTimer.getName());
        }

        try (Connection connection = dataSource.getConnection()) {
            // This timer is stored with ignore set to true, so clearTimersIgnore has at least this
            // row to reset and must report a positive count.
            Assert.assertEquals(1, getInstance().insert(connection, getWorkflowProcessTimer(processId, name, nextExecutionDateTime, true)));

            Assert.assertTrue(getInstance().clearTimersIgnore(connection) > 0);

            Assert.assertNotNull(getInstance().getCloseExecutionTimer(connection));

            // The process now holds three timers, all due at the truncated start time. The
            // assertion asks for at least two, using >= because the query takes no process id and
            // may return other rows.
            final Collection<WorkflowProcessTimer> workflowProcessTimers = getInstance().getTimersToExecute(connection, new Date());
            Assert.assertTrue(workflowProcessTimers.size() >= 2);

            // setIgnore is expected to update one row per timer passed in, and an empty collection
            // yields zero.
            Assert.assertEquals(workflowProcessTimers.size(), getInstance().setIgnore(connection, workflowProcessTimers));
            Assert.assertEquals(0, getInstance().setIgnore(connection, Collections.<WorkflowProcessTimer>emptyList()));

            // Removes this process's remaining timers; the count is not asserted.
            getInstance().deleteByProcessId(connection, processId);
        }
    }

    /**
     * Same as the five-argument form but with a fresh random id, for inserting several timers that
     * share a process id and name.
     */
    private WorkflowProcessTimer getWorkflowProcessTimer(final UUID processId,
                                                         final String name,
                                                         final Date nextExecutionDateTime,
                                                         final boolean ignore) {
        return getWorkflowProcessTimer(UUID.randomUUID(), processId, name, nextExecutionDateTime, ignore);
    }

    private WorkflowProcessTimer getWorkflowProcessTimer(final UUID id,
                                                         final UUID processId,
                                                         final String name,
                                                         final Date nextExecutionDateTime,
                                                         final boolean ignore) {
        final WorkflowProcessTimer workflowProcessTimer = new WorkflowProcessTimer();
        workflowProcessTimer.setId(id);
        workflowProcessTimer.setProcessId(processId);
        workflowProcessTimer.setName(name);
        workflowProcessTimer.setNextExecutionDateTime(nextExecutionDateTime);
        workflowProcessTimer.setIgnore(ignore);

        return workflowProcessTimer;
    }
}
