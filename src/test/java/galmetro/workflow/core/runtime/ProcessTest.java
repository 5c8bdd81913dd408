/*
 * Integration tests for the lifecycle of a workflow process, run against whichever SQL backend a
 * concrete subclass returns from getWorkflowSqlProvider. Before each test, setUp builds a fresh
 * runtime from that provider. Each test uploads scheme.xml under a random schema code and creates
 * one instance with a random id. It then drives the instance through Draft, State1, State2 and
 * Final, either by forcing states with setState or by executing the commands the runtime offers,
 * and checks the current state after each step. Each test ends by removing its instance through
 * TestProcessUtil.assertDeleted.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class ProcessTest {

    /**
     * Supplies the persistence backend and is called from setUp before every test, so each
     * concrete subclass runs these same tests against its own database.
     */
    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    /**
     * Replaced in setUp before every test, so no runtime object is shared between tests.
     */
    private WorkflowRuntime workflowRuntime;

    @Before
    public void setUp() {
        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());
    }

    @Test
    public void testSetState() throws IOException {
        // A random schema code and process id keep each test's rows apart from those of other
        // tests that use the same database.
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/scheme.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.createInstance(schemaCode, processId);
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        // The states the process may be forced into, asked for while the instance sits in Draft.
        Collection<WorkflowState> workflowStates = workflowRuntime.getAvailableStateToSet(processId);

        Assert.assertNotNull(workflowStates);
        // All four states of the schema are offered, and the current state Draft is among them.
        Assert.assertEquals(4, workflowStates.size());
        // contains relies on WorkflowState.equals, so these newly built objects match only if that
        // equality covers the name, scheme code and visible name set by getWorkflowState.
        Assert.assertTrue(workflowStates.contains(getWorkflowState("Draft", schemaCode, "Draft")));
        Assert.assertTrue(workflowStates.contains(getWorkflowState("State1", schemaCode, "State1")));
        Assert.assertTrue(workflowStates.contains(getWorkflowState("State2", schemaCode, "State2")));
        Assert.assertTrue(workflowStates.contains(getWorkflowState("Final", schemaCode, "Final")));

        // The sequence re-sets the current state (Draft while in Draft, Final right after Final),
        // moves backwards and skips states such as Draft to State2 or Draft to Final. This shows
        // that setState accepts any state of the schema, whatever the transitions allow.
        testSetState(processId, "Draft");
        testSetState(processId, "State1");
        testSetState(processId, "State2");
        testSetState(processId, "Final");
        testSetState(processId, "Final");
        testSetState(processId, "State2");
        testSetState(processId, "State1");
        testSetState(processId, "Draft");
        testSetState(processId, "State1");
        testSetState(processId, "Draft");
        testSetState(processId, "State2");
        testSetState(processId, "Draft");
        testSetState(processId, "Final");

        // Cleanup, so the instance created above does not stay in the database.
        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }

    @Test
    public void testCreateDelete() throws Exception {
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/scheme.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.createInstance(schemaCode, processId);
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

        // After assertDeleted the lookup must throw ProcessNotFoundException. If it returns
        // instead, the instance survived and the RuntimeException below fails the test.
        try {
            workflowRuntime.getBuilder().getProcessInstance(processId);
            throw new RuntimeException(String.format("Process with id %s exists.", processId));
        } catch (ProcessNotFoundException ex) {
            //ok
        }
    }

    @Test
    public void testCommandsByState() throws IOException {
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/scheme.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.createInstance(schemaCode, processId);
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        testSetState(processId, "Draft");
        // An empty identity id is passed here and in every other getAvailableCommands call in
        // these tests.
        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);

        // In Draft exactly one command, StartToRoute, is offered, and it is classified Direct.
        Assert.assertEquals(1, workflowCommands.size());
        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        TestProcessUtil.testCommand(processId, commandIterator.next(), "Draft", "StartToRoute", TransitionClassifier.Direct);

        testSetState(processId, "State1");
        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);
        Assert.assertEquals(2, workflowCommands.size());

        // The checks rely on the runtime returning Approve before Reject. A different iteration
        // order would fail these assertions even if both commands are present.
        commandIterator = workflowCommands.iterator();
        TestProcessUtil.testCommand(processId, commandIterator.next(), "State1", "Approve", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(processId, commandIterator.next(), "State1", "Reject", TransitionClassifier.Reverse);

        testSetState(processId, "State2");
        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);
        Assert.assertEquals(2, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        TestProcessUtil.testCommand(processId, commandIterator.next(), "State2", "Approve", TransitionClassifier.Direct);
        TestProcessUtil.testCommand(processId, commandIterator.next(), "State2", "Reject", TransitionClassifier.Reverse);

        testSetState(processId, "Final");
        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");
        // Final offers no commands. The result is an empty collection rather than null, since
        // isEmpty is called on it directly.
        Assert.assertTrue(workflowCommands.isEmpty());

        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }

    @Test
    public void testCommandsByExecuteCommand() throws IOException {
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/scheme.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.createInstance(schemaCode, processId);
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);

        Assert.assertEquals(1, workflowCommands.size());
        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        // Kept so that the same command object can be executed again later, after the process has
        // left Draft and come back.
        WorkflowCommand startToRouteCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, startToRouteCommand, "Draft", "StartToRoute", TransitionClassifier.Direct);

        // Executing StartToRoute moves the process from Draft to State1, which the next line
        // checks.
        workflowRuntime.executeCommand(startToRouteCommand, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State1");

        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);
        Assert.assertEquals(2, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        WorkflowCommand approveState1 = commandIterator.next();
        TestProcessUtil.testCommand(processId, approveState1, "State1", "Approve", TransitionClassifier.Direct);
        WorkflowCommand rejectState1 = commandIterator.next();
        TestProcessUtil.testCommand(processId, rejectState1, "State1", "Reject", TransitionClassifier.Reverse);

        // Once the process is in State1, the StartToRoute command obtained in Draft must be
        // rejected with InvalidCommandException. Reaching the throw below means the runtime
        // accepted it and the test fails.
        try {
            workflowRuntime.executeCommand(startToRouteCommand, "", "");
            throw new RuntimeException(String.format("Possible to execute command %s for activity %s.", startToRouteCommand.getCommandName(), workflowRuntime.getCurrentActivityName(processId)));
        } catch (InvalidCommandException ex) {
            //ok
        }

        workflowRuntime.executeCommand(approveState1, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State2");

        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        Assert.assertNotNull(workflowCommands);
        Assert.assertEquals(2, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        WorkflowCommand approveState2 = commandIterator.next();
        TestProcessUtil.testCommand(processId, approveState2, "State2", "Approve", TransitionClassifier.Direct);
        WorkflowCommand rejectState2 = commandIterator.next();
        TestProcessUtil.testCommand(processId, rejectState2, "State2", "Reject", TransitionClassifier.Reverse);

        workflowRuntime.executeCommand(approveState2, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");
        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");
        Assert.assertTrue(workflowCommands.isEmpty());

        // Forcing the state back to Draft makes the earlier StartToRoute command valid again, so a
        // command object does not expire once it has been rejected.
        testSetState(processId, "Draft");
        workflowRuntime.executeCommand(startToRouteCommand, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State1");
        // Reject from State1 returns the process to Draft.
        workflowRuntime.executeCommand(rejectState1, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");


        workflowRuntime.executeCommand(startToRouteCommand, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State1");
        workflowRuntime.executeCommand(approveState1, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State2");
        // Reject from State2 also goes straight back to Draft, not to State1.
        workflowRuntime.executeCommand(rejectState2, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Draft");

        workflowRuntime.executeCommand(startToRouteCommand, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State1");
        workflowRuntime.executeCommand(approveState1, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "State2");
        workflowRuntime.executeCommand(approveState2, "", "");
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "Final");

        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }

    /**
     * Forces the given state with empty identity ids and an empty parameter map, then asserts that
     * the runtime reports that state as current.
     */
    private void testSetState(UUID processId, String stateName) {
        workflowRuntime.
                setState(processId, "", "", stateName, new HashMap<>());

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, stateName);
    }

    /**
     * Builds the expected value compared in testSetState, with the visible name passed separately
     * from the name.
     */
    private static WorkflowState getWorkflowState(String name, String schemeCode, String visibleName) {
        WorkflowState workflowState = new WorkflowState();
        workflowState.setName(name);
        workflowState.setSchemeCode(schemeCode);
        workflowState.setVisibleName(visibleName);
        return workflowState;
    }
}
