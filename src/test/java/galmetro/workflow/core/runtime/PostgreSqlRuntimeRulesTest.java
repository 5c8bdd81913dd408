/*
 * Checks single runtime rules, one process per test, on the shared test data source. A command
 * fetched for one identity must be refused for another, and entering an activity must run its
 * actions. Deleting a root must also remove its subprocesses, a merged subprocess must keep no
 * stored parameters, and subprocesses that merge together must move the root once. setUp builds a
 * fresh runtime for each test, and create uploads the test's resource under a random scheme code.
 * Every test ends by deleting its root process.
 */
package galmetro.workflow.core.runtime;

import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules the jobs rest on that the first commit's tests do not reach.
 */
public class PostgreSqlRuntimeRulesTest {
    private WorkflowRuntime runtime;

    @Before
    public void setUp() {
        runtime = TestWorkflowRuntime.initDocumentRuntime(new WorkflowSqlProvider(PostgreSqlTestDataSource.get()));
    }

    /**
     * Saves the resource as a new scheme under a random code and starts one instance of it under a
     * random id. It returns that id, so tests never share a scheme or a process.
     */
    private UUID create(String resource) throws Exception {
        String schemeCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(runtime, schemeCode, resource);
        UUID processId = UUID.randomUUID();
        runtime.createInstance(schemeCode, processId);
        return processId;
    }

    @Test
    public void commandOfferedToAnotherIdentityIsRefused() throws Exception {
        UUID processId = create("/parametersInWorkflowEngine.xml");
        // getCommand also asserts that user1 is offered exactly three commands.
        WorkflowCommand resolved = TestProcessUtil.getCommand(runtime, processId, "resolved", 3, "user1");
        try {
            // The command object is the one offered to user1, and passing user2 as both identity
            // arguments must make the runtime throw InvalidCommandException.
            runtime.executeCommand(resolved, "user2", "user2");
            Assert.fail("user2 is not offered resolved");
        } catch (InvalidCommandException e) {
            // The refused command must leave the root in Processing with no subprocesses.
            TestProcessUtil.assertProcessTree(runtime, processId, 0, "Processing");
        }
        TestProcessUtil.assertDeleted(runtime, processId);
    }

    @Test
    public void actionsRunOnEnteringEachActivity() throws Exception {
        UUID processId = create("/codeActions2.xml");
        // Each agree must be the only command offered, and three of them must finish the process.
        for (int i = 0; i < 3; i++) {
            TestProcessUtil.executeCommand(runtime, processId, "agree", 1);
        }
        // Visited must read 12F after the three commands, the value the scheme's actions build up
        // as the activities are entered.
        Assert.assertEquals("12F", runtime.getProcessInstanceAndFillProcessParameters(processId)
                .getParameter("Visited", String.class));
        Assert.assertEquals(ProcessStatus.Finalized, runtime.getProcessStatus(processId));
        TestProcessUtil.assertDeleted(runtime, processId);
    }

    @Test
    public void deleteInstanceRemovesSubprocesses() throws Exception {
        UUID processId = create("/parallelBranch.xml");
        // approve must be one of two commands offered; after it, the root must be in MainState1
        // with two subprocesses.
        TestProcessUtil.executeCommand(runtime, processId, "approve", 2);
        TestProcessUtil.assertProcessTree(runtime, processId, 2, "MainState1");
        // The ids are captured before the root is deleted so that each one can be checked
        // afterwards.
        List<UUID> subprocessIds = runtime.getSubprocessIds(processId);
        TestProcessUtil.assertDeleted(runtime, processId);
        for (UUID subprocessId : subprocessIds) {
            Assert.assertEquals(ProcessStatus.NotFound, runtime.getProcessStatus(subprocessId));
        }
    }

    @Test
    public void mergedSubprocessLeavesNoParameters() throws Exception {
        UUID processId = create("/mergeParameter.xml");
        TestProcessUtil.executeCommand(runtime, processId, "submit", 1);
        // The subprocess is loaded with its parameters while it still exists, before check merges
        // it back.
        ProcessInstance subprocess = runtime.getProcessInstanceAndFillProcessParameters(
                runtime.getSubprocessIds(processId).get(0));
        // check, as the only command offered, must bring the root to Done with no subprocesses
        // left.
        TestProcessUtil.executeCommand(runtime, processId, "check", 1);
        TestProcessUtil.assertProcessTree(runtime, processId, 0, "Done");
        // Clearing Note in memory first means that a value seen afterwards could only come from
        // the persisted parameters reloaded on the next line.
        subprocess.setParameter("Note", null);
        runtime.getPersistenceProvider().fillPersistedProcessParameters(subprocess);
        Assert.assertNull(subprocess.getParameter("Note"));
        TestProcessUtil.assertDeleted(runtime, processId);
    }

    @Test
    public void subprocessMergingAtOnceMovesTheRootOnce() throws Exception {
        UUID processId = create("/autoMerge.xml");
        // One start, as the only command, must leave the root in Done with no subprocesses, and
        // Count must then read 2.
        TestProcessUtil.executeCommand(runtime, processId, "start", 1);
        TestProcessUtil.assertProcessTree(runtime, processId, 0, "Done");
        Assert.assertEquals(Integer.valueOf(2), runtime.getProcessInstanceAndFillProcessParameters(processId)
                .getParameter("Count", Integer.class));
        TestProcessUtil.assertDeleted(runtime, processId);
    }
}
