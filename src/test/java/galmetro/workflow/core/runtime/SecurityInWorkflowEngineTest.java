/*
 * Integration tests for command security in a workflow. setUp gives the runtime a rule provider
 * that resolves the CheckRole rule to fixed lists of users. Two tests each walk one instance of
 * securityInWorkflowEngine.xml from Draft through ManagerApprove and AccountantApprove to Final.
 * At each stage they switch the current user, assert that some users are offered no commands and
 * that one named user can execute start or approve, then delete the instance. A concrete subclass
 * chooses the SQL backend through getWorkflowSqlProvider.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.fault.WorkflowException;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Before;
import org.junit.Test;

public abstract class SecurityInWorkflowEngineTest {

    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    private WorkflowRuntime workflowRuntime;

    @Before
    public void setUp() {
        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());
        // The rule provider is installed on each fresh runtime before any schema upload or
        // instance creation in the tests.
        workflowRuntime.setRuleProvider(new WorkflowRule());
    }

    @Test
    public void testSecurity1() throws IOException {
        String currentUser = "user2";
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/securityInWorkflowEngine.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.
                createInstance(schemaCode, processId);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");
        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1, currentUser);

        // checkRole lists user3 under manager, yet this test expects user3 to get no commands at
        // ManagerApprove. Role membership alone does not decide who may act at this stage.
        currentUser = "user3";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);


        currentUser = "user4";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);


        currentUser = "user1";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 1, currentUser);


        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        // user1 approved as manager but is offered nothing at AccountantApprove. checkRole lists
        // user4, not user1, as accountant.
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);


        currentUser = "user3";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);

        currentUser = "user4";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 1, currentUser);


        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Final");
        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }

    @Test
    public void testSecurity2() throws IOException {
        // Same walk as testSecurity1 but started by user4. Here user3 is expected to approve at
        // ManagerApprove while user1 gets no commands, the reverse of testSecurity1.
        String currentUser = "user4";
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/securityInWorkflowEngine.xml");

        UUID processId = UUID.randomUUID();
        workflowRuntime.
                createInstance(schemaCode, processId);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Draft");
        TestProcessUtil.executeCommand(workflowRuntime, processId, "start", 1, currentUser);


        currentUser = "user1";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);


        currentUser = "user2";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);

        currentUser = "user3";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "ManagerApprove");
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 1, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);


        currentUser = "user1";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);

        currentUser = "user2";
        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "AccountantApprove");
        // user2, who appears only under ceo in checkRole, is expected to approve at
        // AccountantApprove.
        TestProcessUtil.executeCommand(workflowRuntime, processId, "approve", 1, currentUser);


        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Final");
        TestProcessUtil.assertDeleted(workflowRuntime, processId);
    }


    /**
     * Answers rule checks from hard-coded role lists. check and getIdentities both go through
     * checkRole, so a user passes CheckRole exactly when that user appears in the list for the
     * given role.
     */
    private static class WorkflowRule implements IWorkflowRuleProvider {

        private static Collection<String> checkRole(String parameter) {
            List<String> result = new ArrayList<>();

            // Matching ignores case, so "Manager" and "MANAGER" both give user1 and user3. A null
            // parameter would throw NullPointerException here.
            switch (parameter.toLowerCase()) {
                case "manager":
                    result.add("user1");
                    result.add("user3");
                    break;
                case "ceo":
                    result.add("user2");
                    break;
                case "accountant":
                    result.add("user4");
                    break;
                default:
                    // An unknown role throws instead of returning an empty list, so a role name
                    // the rule does not know surfaces as a WorkflowException rather than a silent
                    // denial.
                    throw new WorkflowException("UnknownRole");

            }

            return result;
        }

        @Override
        public boolean check(ProcessInstance pi, WorkflowRuntime runtime, String identityId, String ruleName, String parameter) {
            // Membership test on the list built by getIdentities. For example, user3 with
            // parameter "manager" yields true, while user3 with "accountant" yields false.
            return getIdentities(pi, runtime, ruleName, parameter).contains(identityId);
        }

        @Override
        public Collection<String> getIdentities(ProcessInstance pi, WorkflowRuntime runtime, String ruleName, String parameter) {
            // The rule name must match "CheckRole" exactly, including case. Any other name reaches
            // the throw below.
            if ("CheckRole".equals(ruleName)) {
                return checkRole(parameter);
            }

            throw new WorkflowException("UnknownRule");
        }

        @Override
        public List<String> getRules() {
            // Reports CheckRole as the only rule name, in a single-element list that cannot be
            // modified.
            return Collections.singletonList("CheckRole");
        }
    }
}
