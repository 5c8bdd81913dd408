/*
 * Tests one process schema, loaded from parallelBranch.xml, along each route these tests take: the
 * main approve chain Draft, MainState1, MainState2, Final, plus the denial, fastapprove and
 * rollback detours. Each test uploads the schema under a new random code and creates an instance
 * with a new random id. It then repeats three steps: fetch the available commands, execute one
 * picked by its position, and assert the resulting state and activity through TestProcessUtil. The
 * positions only make sense against the order testParallelBranches1 asserts in MainState1 and
 * MainState2: approve, denial, fastapprove, rollback. The later tests therefore depend on
 * getSortedCommandList keeping that order.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Abstract so that each concrete subclass runs the same scenarios against the persistence backend
 * its SQL provider describes.
 */
public abstract class ParallelBranchesTest {

    /**
     * Rebuilt by setUp before every test, so no instance or schema state carries over through this
     * field.
     */
    private WorkflowRuntime workflowRuntime;

    /**
     * Supplied by the subclass; setUp calls it before each test to build the runtime.
     */
    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp() {

        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());

    }

    @Test
    public void testParallelBranches1() throws IOException {
        // A fresh random code keeps this test's uploaded schema apart from the copies uploaded by
        // other tests in the same store.
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        // The raw collection is used here instead of the sorted list, so the two checks below rely
        // on the collection's own iteration order.
        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);
        // Draft offers exactly two commands: approve in Draft and fastapprove, which is reported
        // with FastApprove for both of the helper's text arguments.
        Assert.assertEquals(2, workflowCommands.size());

        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();

        WorkflowCommand workflowCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, workflowCommand, "Draft", "approve", TransitionClassifier.Direct);

        // The overload without processId is used for fastapprove and rollback, as in the MainState
        // checks below.
        WorkflowCommand fastApproveCommand = commandIterator.next();
        TestProcessUtil.testCommand(fastApproveCommand, "FastApprove", "FastApprove", "fastapprove", TransitionClassifier.Direct);

        // Following the Direct approve transition moves the instance from Draft to MainState1.
        workflowRuntime.executeCommand(workflowCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        Assert.assertNotNull(workflowCommands);
        // MainState1 offers four commands: its own approve and denial, plus fastapprove and
        // rollback, which remain available alongside them.
        Assert.assertEquals(4, commandList.size());

        // Index 0 is approve (Direct) and index 1 is denial (Reverse); indexes 2 and 3 are
        // fastapprove and rollback. The other tests pick commands by these positions.
        TestProcessUtil.testCommand(processId, commandList.get(0), "MainState1", "approve", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(processId, commandList.get(1), "MainState1", "denial", TransitionClassifier.Reverse);
        TestProcessUtil.testCommand(commandList.get(2), "FastApprove", "FastApprove", "fastapprove", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(commandList.get(3), "RollBack", "RollBack", "rollback", TransitionClassifier.Reverse);

        // Approving from MainState1 moves the instance to MainState2.
        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState2");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        Assert.assertNotNull(workflowCommands);
        // MainState2 offers the same four commands in the same order, now bound to MainState2.
        Assert.assertEquals(4, commandList.size());

        TestProcessUtil.testCommand(processId, commandList.get(0), "MainState2", "approve", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(processId, commandList.get(1), "MainState2", "denial", TransitionClassifier.Reverse);
        TestProcessUtil.testCommand(commandList.get(2), "FastApprove", "FastApprove", "fastapprove", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(commandList.get(3), "RollBack", "RollBack", "rollback", TransitionClassifier.Reverse);

        // Approving from MainState2 finishes the main chain in Final.
        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches2() throws IOException {
        // Same setup as testParallelBranches1; only the command picked by position changes.
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // From Draft, the second sorted command is expected to jump straight to Final, skipping
        // both MainStates.
        workflowRuntime.executeCommand(commandList.get(1), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches3() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Index 1 in MainState1 is denial, a Reverse transition, which the next assertion expects
        // to send the instance back to Draft.
        workflowRuntime.executeCommand(commandList.get(1), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches4() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Index 2 in MainState1 is fastapprove; the test expects it to reach Final from the middle
        // of the chain.
        workflowRuntime.executeCommand(commandList.get(2), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches5() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Index 3 in MainState1 is rollback; the test expects it to return the instance to Draft.
        workflowRuntime.executeCommand(commandList.get(3), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches6() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState2");


        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Denial from MainState2 steps back only one state, to MainState1, not to Draft.
        workflowRuntime.executeCommand(commandList.get(1), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");


        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Approving again after the denial returns the instance to MainState2, so the chain can be
        // re-entered.
        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState2");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // fastapprove from MainState2, after a denial and re-approval, still reaches Final.
        workflowRuntime.executeCommand(commandList.get(2), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParallelBranches7() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelBranch.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        List<WorkflowCommand> commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState1");

        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        workflowRuntime.executeCommand(commandList.get(0), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "MainState2");


        commandList = TestProcessUtil.getSortedCommandList(workflowRuntime, processId);

        // Rollback from MainState2 goes all the way back to Draft, unlike denial, which stops at
        // MainState1.
        workflowRuntime.executeCommand(commandList.get(3), "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }


}
