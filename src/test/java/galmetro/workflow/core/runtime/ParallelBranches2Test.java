/*
 * Walks one instance of parallelBranch2.xml through two rounds and checks the process tree after
 * each command. TestProcessUtil.executeCommand runs the named command with an integer argument per
 * step, and assertProcessTree checks an expected number and the main activity. The first round
 * approves the main line before the parallel branches. After restart, the second round finishes
 * the branches first and then the main line.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.UUID;

import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Before;
import org.junit.Test;

public abstract class ParallelBranches2Test {

    private WorkflowRuntime workflowRuntime;

    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp()  {
        workflowRuntime =  TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());
    }

    @Test
    public void testParallel() throws IOException {

        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch2.xml");
        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1);
        // start moves Draft to MainState1 and raises the expected number from 0 to 2.
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "MainState1");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 6);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "MainState2");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 6);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "ParallelAgreementAwaiting");

        // The first approveA leaves the number at 2; only the second drops it to 1, and approveB
        // then brings it to 0 and the main line to Final.
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveA", 4);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "ParallelAgreementAwaiting");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveA", 4);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 1, "ParallelAgreementAwaiting");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveB", 2);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Final");

        // restart returns the finished instance to Draft with the number back at 0, so the same
        // instance is reused for the second round.
        TestProcessUtil.executeCommand(workflowRuntime, processId, "restart", 1);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "MainState1");

        // Here approveA and approveB run while the main line stays at MainState1, and only after
        // that do the two approve steps move it on.
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveA", 6);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 2, "MainState1");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveA", 6);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 1, "MainState1");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approveB", 4);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "MainState1");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "MainState2");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2);
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Final");

        // The test ends with TestProcessUtil.assertDeleted and makes no deleteInstance call of its
        // own.
        TestProcessUtil.assertDeleted(workflowRuntime,processId);
    }
}
