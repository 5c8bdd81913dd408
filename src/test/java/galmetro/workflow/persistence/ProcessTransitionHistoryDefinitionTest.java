/*
 * Round-trips a workflow transition-history record. One row with random field values is inserted,
 * fetched by its id and compared field by field, then removed through the process-id delete. The
 * three steps each take and close their own connection from getDataSource(), and the test ends
 * with the table as it started.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.Assert;
import org.junit.Test;

/**
 * getDataSource() and getInstance() come through TableEntityTest. Because the class is abstract,
 * JUnit runs this test only through a concrete subclass.
 */
public abstract class ProcessTransitionHistoryDefinitionTest implements TableEntityTest<WorkflowProcessTransitionHistoryDefinition, WorkflowProcessTransitionHistory> {
    @Test
    public void deleteByProcessId() throws SQLException {
        final DataSource dataSource = getDataSource();

        final String actorIdentityId = UUID.randomUUID().toString();
        final String executorIdentityId = UUID.randomUUID().toString();
        final String fromActivityName = UUID.randomUUID().toString();
        final String fromStateName = UUID.randomUUID().toString();
        final UUID id = UUID.randomUUID();
        // Clock parity chooses the flag, so the finalised column is exercised with both values
        // across runs.
        final boolean finalised = System.currentTimeMillis() % 2 == 0;
        final UUID processId = UUID.randomUUID();
        final String toActivityName = UUID.randomUUID().toString();
        final String toStateName = UUID.randomUUID().toString();
        final String transitionClassifier = UUID.randomUUID().toString();
        // Dropping the milliseconds, e.g. 9876 ms to 9000 ms, keeps the later Date.equals check
        // independent of the stored precision of the time column.
        final Date transitionTime = new Date((System.currentTimeMillis() / 1000) * 1000);
        final String triggerName = UUID.randomUUID().toString();

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessTransitionHistory workflowProcessTransitionHistory = new WorkflowProcessTransitionHistory();
            workflowProcessTransitionHistory.setActorIdentityId(actorIdentityId);
            workflowProcessTransitionHistory.setExecutorIdentityId(executorIdentityId);
            workflowProcessTransitionHistory.setFromActivityName(fromActivityName);
            workflowProcessTransitionHistory.setFromStateName(fromStateName);
            workflowProcessTransitionHistory.setId(id);
            workflowProcessTransitionHistory.setFinalised(finalised);
            // The process id is fresh, so the closing delete can only find this one history row.
            workflowProcessTransitionHistory.setProcessId(processId);
            workflowProcessTransitionHistory.setToActivityName(toActivityName);
            workflowProcessTransitionHistory.setToStateName(toStateName);
            workflowProcessTransitionHistory.setTransitionClassifier(transitionClassifier);
            workflowProcessTransitionHistory.setTransitionTime(transitionTime);
            workflowProcessTransitionHistory.setTriggerName(triggerName);

            Assert.assertEquals(1, getInstance().insert(connection, workflowProcessTransitionHistory));
        }

        try (Connection connection = dataSource.getConnection()) {
            // The lookup runs on a new connection, so the values compared below come from the
            // database rather than from the object built above.
            final WorkflowProcessTransitionHistory workflowProcessTransitionHistory = getInstance().selectByKey(connection, id);
            Assert.assertNotNull(workflowProcessTransitionHistory);

            Assert.assertEquals(actorIdentityId, workflowProcessTransitionHistory.getActorIdentityId());
            Assert.assertEquals(executorIdentityId, workflowProcessTransitionHistory.getExecutorIdentityId());
            Assert.assertEquals(fromActivityName, workflowProcessTransitionHistory.getFromActivityName());
            Assert.assertEquals(fromStateName, workflowProcessTransitionHistory.getFromStateName());
            Assert.assertEquals(id, workflowProcessTransitionHistory.getId());
            Assert.assertEquals(finalised, workflowProcessTransitionHistory.isFinalised());
            Assert.assertEquals(processId, workflowProcessTransitionHistory.getProcessId());
            Assert.assertEquals(toActivityName, workflowProcessTransitionHistory.getToActivityName());
            Assert.assertEquals(toStateName, workflowProcessTransitionHistory.getToStateName());
            Assert.assertEquals(transitionClassifier, workflowProcessTransitionHistory.getTransitionClassifier());
            // Date.equals compares down to the millisecond, which is why the value above was built
            // on a whole second.
            Assert.assertEquals(transitionTime, workflowProcessTransitionHistory.getTransitionTime());
            Assert.assertEquals(triggerName, workflowProcessTransitionHistory.getTriggerName());
        }

        try (Connection connection = dataSource.getConnection()) {
            // A count of 1 shows the delete selects by process id and removes the row inserted
            // above.
            Assert.assertEquals(1, getInstance().deleteByProcessId(connection, processId));
        }
    }
}
