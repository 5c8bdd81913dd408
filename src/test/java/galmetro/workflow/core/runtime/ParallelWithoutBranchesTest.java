package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.UUID;

import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Before;
import org.junit.Test;

/**
 * Approval scenario in a single chain of states. Stage1 and Stage2 each need approvals from
 * several different users before moving on, and deny returns the document to Draft.
 */
public abstract class ParallelWithoutBranchesTest {

    private WorkflowRuntime workflowRuntime;

    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp() {

        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());

    }

    @Test
    public void testParallel() throws IOException {
        // The start and deny steps at the beginning run with an empty user, before any approver is
        // set.
        String currentUser = "";

        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parallelWithoutBranches.xml");

        UUID processId = UUID.randomUUID();

        // create the document
        workflowRuntime.createInstance(schemaCode, processId);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");

        // execute the "start" command and move the document to the "Stage1" state
        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage1");

        //execute the "deny" command and return the document to the "Draft" state

        TestProcessUtil.executeCommand(workflowRuntime, processId, "deny", 1, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");

        // execute the "start" command again and move the document to the "Stage1" state
        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1, currentUser);

        // The user is switched after a command, so this value applies to the next command, not the
        // one above.
        currentUser = "user1";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage1");

        // execute the "approve" command; the document stays in the "Stage1" state
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        // One approval is not enough. Stage1 is expected to hold until a second user approves.
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage1");

        //execute the "deny" command and return the document to the "Draft" state

        TestProcessUtil.executeCommand(workflowRuntime, processId, "deny", 1, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");

        // execute the "start" command again and move the document to the "Stage1" state
        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage1");

        // execute the "approve" command; the document stays in the "Stage1" state
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        currentUser = "user2";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage1");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        currentUser = "user3";

        // user2's approval is the second one for Stage1, so the document is expected to have moved
        // on to Stage2.
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage2");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        currentUser = "user4";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage2");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        currentUser = "user5";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Stage2");

        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 2, currentUser);

        // user5 gives the third Stage2 approval, after user3 and user4, which moves the document
        // to Final.
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Final");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }
}
