/*
 * Runs process instances built from the codeActions schemes through their steps. Each test uploads
 * a scheme under a fresh random code and creates one instance. It then repeats one cycle: ask for
 * available commands, expect exactly one "agree" command, check it with
 * TestProcessUtil.testCommand, execute it, and check the resulting state and activity. This goes
 * on until the instance reaches final and is deleted. The three codeActions.xml walks differ only
 * in the CONTRACT_TYPE value set before the first command and in the activity they expect after
 * draft.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

public abstract class CodeActionTest {
    /**
     * Public and static so code outside this class can read the value a test sets; being a
     * ThreadLocal, a value is seen only on the thread that set it. No test here clears it, so it
     * keeps its last value on that thread after the test ends.
     */
    public static final ThreadLocal<String> CONTRACT_TYPE = new ThreadLocal<String>();
    private WorkflowRuntime workflowRuntime;

    /**
     * Each concrete subclass supplies the SQL provider, which setUp passes to TestWorkflowRuntime
     * before every test.
     */
    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp() {
        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());
    }


    @Test
    public void testCodeActionsSchema() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        // The same codeActions.xml scheme is uploaded again in each test under its own code, so
        // tests do not share a scheme or an instance.
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/codeActions.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);

        // Only checks that the builder can load the instance just created, then deletes it.
        ProcessInstance processInstance = workflowRuntime.getBuilder().getProcessInstance(processId);

        assertNotNull(processInstance);

        // Deleting at the end keeps the instance from remaining after the test.
        workflowRuntime.deleteInstance(processId);
    }

    @Test
    public void testCodeActionsStateUnknown() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/codeActions.xml");

        UUID processId = UUID.randomUUID();

        workflowRuntime.createInstance(schemaCode, processId);
        // Setting null explicitly drops any contract type left on this thread by an earlier test.
        CONTRACT_TYPE.set(null);

        // Expected values are null and the activity name until the last step, where both are
        // final.
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "draft");

        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        // Exactly one command must be offered at each step; taking next() without hasNext() relies
        // on that count.
        assertEquals(1, workflowCommands.size());

        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        WorkflowCommand agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "draft", "agree", TransitionClassifier.Direct);

        // Executing the command moves the instance on, and the next getAvailableCommands call
        // reflects the new activity.
        workflowRuntime.executeCommand(agreeCommand, "", "");

        // With no contract type the first agree leads to state_unknown, and a second agree reaches
        // final.
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "state_unknown");


        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        agreeCommand = commandIterator.next();
        // The second command must still be "agree" and Direct, now from state_unknown.
        TestProcessUtil.testCommand(processId, agreeCommand, null, "state_unknown", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "final", "final");

        workflowRuntime.deleteInstance(processId);
    }

    @Test
    public void testCodeActionsStateContract() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/codeActions.xml");

        UUID processId = UUID.randomUUID();

        Map<String, Object> parameters = new HashMap<String, Object>();
        // Unlike the first walk, the instance is created with an empty parameter map.
        workflowRuntime.createInstance(schemaCode, processId, parameters);

        // Set after creation but before the first command is listed, and expected to route draft
        // to state_contract.
        CONTRACT_TYPE.set("Contract");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "draft");

        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        WorkflowCommand agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "draft", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "state_contract");


        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "state_contract", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        // The contract and invoice branches end in the same final state and activity.
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "final", "final");

        workflowRuntime.deleteInstance(processId);
    }

    @Test
    public void testCodeActionsStateInvoice() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/codeActions.xml");

        UUID processId = UUID.randomUUID();

        Map<String, Object> parameters = new HashMap<String, Object>();
        workflowRuntime.createInstance(schemaCode, processId, parameters);
        // "Invoice" is expected to send the instance from draft to state_invoice instead.
        CONTRACT_TYPE.set("Invoice");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "draft");

        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        WorkflowCommand agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "draft", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "state_invoice");


        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "state_invoice", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "final", "final");

        workflowRuntime.deleteInstance(processId);
    }

    @Test
    public void testCodeActionsSchema2() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        // codeActions2.xml takes three agree steps, from draft to Activity_1 to Activity_2 to
        // final. This test sets no CONTRACT_TYPE, so any value left on this thread by earlier
        // tests stays in place.
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/codeActions2.xml");

        UUID processId = UUID.randomUUID();

        Map<String, Object> parameters = new HashMap<String, Object>();
        workflowRuntime.createInstance(schemaCode, processId, parameters);


        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "draft");

        Collection<WorkflowCommand> workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        Iterator<WorkflowCommand> commandIterator = workflowCommands.iterator();
        WorkflowCommand agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "draft", "agree", TransitionClassifier.Direct);

        // A fresh command is fetched after each execution rather than reusing the one just
        // executed.
        workflowRuntime.executeCommand(agreeCommand, "", "");

        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "Activity_1");


        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "Activity_1", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");

        // After the second agree the instance sits in Activity_2, one step short of final.
        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, null, "Activity_2");


        workflowCommands = workflowRuntime.getAvailableCommands(processId, "");

        assertNotNull(workflowCommands);
        assertEquals(1, workflowCommands.size());

        commandIterator = workflowCommands.iterator();
        agreeCommand = commandIterator.next();
        TestProcessUtil.testCommand(processId, agreeCommand, null, "Activity_2", "agree", TransitionClassifier.Direct);

        workflowRuntime.executeCommand(agreeCommand, "", "");


        TestProcessUtil.testCurrentStateAndActivity(workflowRuntime, processId, "final", "final");

        workflowRuntime.deleteInstance(processId);
    }
}
