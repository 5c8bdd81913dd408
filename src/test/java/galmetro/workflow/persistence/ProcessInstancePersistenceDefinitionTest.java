/*
 * Checks a workflow process-instance persistence mapping against a live database. It first deletes
 * by an unknown process id, then inserts one row under a fresh process id and reads it back both
 * by its own id and by process id. Finally it deletes the row by process id. Each step borrows its
 * own connection from getDataSource() and closes it with try-with-resources, so the reads and the
 * delete run on different connections from the insert.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.util.UUID;

import javax.sql.DataSource;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * getDataSource() and getInstance() are reached through TableEntityTest. The class is abstract, so
 * JUnit runs this test only through a concrete subclass.
 */
public abstract class ProcessInstancePersistenceDefinitionTest implements TableEntityTest<WorkflowProcessInstancePersistenceDefinition, WorkflowProcessInstancePersistence> {

    @Test
    public void deleteByProcessId() throws Exception {
        final DataSource dataSource = getDataSource();

        try (Connection connection = dataSource.getConnection()) {
            // A random process id matches no stored row, so the delete must report zero rows
            // before anything is inserted.
            TestCase.assertEquals(0, getInstance().deleteByProcessId(connection, UUID.randomUUID()));
        }

        final UUID processId = UUID.randomUUID();
        final WorkflowProcessInstancePersistence processInstancePersistence = getWorkflowProcessInstancePersistence(processId);

        try (Connection connection = dataSource.getConnection()) {
            TestCase.assertEquals(1, getInstance().insert(connection, processInstancePersistence));
        }

        try (Connection connection = dataSource.getConnection()) {
            final WorkflowProcessInstancePersistence workflowProcessInstancePersistence = getInstance().selectByKey(connection, processInstancePersistence.getId());
            TestCase.assertNotNull(workflowProcessInstancePersistence);

            TestCase.assertEquals(processInstancePersistence.getId(), workflowProcessInstancePersistence.getId());
            TestCase.assertEquals(processInstancePersistence.getValue(), workflowProcessInstancePersistence.getValue());
            TestCase.assertEquals(processInstancePersistence.getParameterName(), workflowProcessInstancePersistence.getParameterName());
            TestCase.assertEquals(processInstancePersistence.getProcessId(), workflowProcessInstancePersistence.getProcessId());
        }

        try (Connection connection = dataSource.getConnection()) {
            // Only non-null is checked here; the field values were already compared through
            // selectByKey above.
            TestCase.assertNotNull(getInstance().selectByProcessId(connection, processId));
        }

        try (Connection connection = dataSource.getConnection()) {
            // Exactly one row carries this process id, so the count is 1; the same call also
            // removes the test's row.
            TestCase.assertEquals(1, getInstance().deleteByProcessId(connection, processId));
        }
    }

    /**
     * Every field except the process id is a fresh random value, so repeated runs never collide on
     * the key.
     */
    private WorkflowProcessInstancePersistence getWorkflowProcessInstancePersistence(final UUID processId) {

        final WorkflowProcessInstancePersistence workflowProcessInstancePersistence = new WorkflowProcessInstancePersistence();
        workflowProcessInstancePersistence.setId(UUID.randomUUID());
        workflowProcessInstancePersistence.setValue(UUID.randomUUID().toString());
        workflowProcessInstancePersistence.setParameterName(UUID.randomUUID().toString());
        workflowProcessInstancePersistence.setProcessId(processId);
        return workflowProcessInstancePersistence;
    }

}
