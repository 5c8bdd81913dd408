/*
 * Tests how process parameters travel with a support-request schema loaded from
 * parametersInWorkflowEngine.xml. Each test creates an instance whose initial parameters hold a
 * SupportRequest under the key "request". Two tests then route it through commands whose
 * parameters are filled before execution: change, resolved and rejected. They switch user names to
 * see who may act next. The third test edits the instance's parameters directly and reads them
 * back after saving. setUp rebuilds the runtime before every test from the provider a concrete
 * subclass supplies, and each test ends with TestProcessUtil.assertDeleted.
 */
package galmetro.workflow.core.runtime;

import business.SupportDivision;
import business.SupportRequest;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class ParamTest {

    private WorkflowRuntime workflowRuntime;

    /**
     * Each concrete subclass returns the SQL provider whose backend these parameter tests run
     * against.
     */
    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp() {

        workflowRuntime = TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());

    }

    @Test
    public void testParamsResolved() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parametersInWorkflowEngine.xml");

        // Random title and text strings; the test only follows the request through parameters and
        // never inspects these values.
        SupportRequest supportRequest = new SupportRequest(UUID.randomUUID().toString(), UUID.randomUUID().toString(), new Date());

        UUID processId = UUID.randomUUID();

        // CreateInstanceParams is used instead of the two-argument createInstance because only it
        // carries the initial parameter map.
        CreateInstanceParams createInstanceParams = new CreateInstanceParams(schemaCode, processId);
        Map<String, Object> initialProcessParameters = new HashMap<String, Object>();
        initialProcessParameters.put("request", supportRequest);
        createInstanceParams.setInitialProcessParameters(initialProcessParameters);


        // create the document with initial parameter request
        workflowRuntime.createInstance(createInstanceParams);

        String currentUser = "user1";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

        // The helper path is expected to throw InvalidCommandException for change. If it does not,
        // the RuntimeException below escapes the catch, which only handles
        // InvalidCommandException, and fails the test. All later steps run only inside the catch.
        try {
            TestProcessUtil.executeCommand(workflowRuntime, processId, "change", 3, currentUser);
            throw new RuntimeException("Command change shouldn't be executed!");
        } catch (InvalidCommandException e) {

            WorkflowCommand changeCommand = TestProcessUtil.getCommand(workflowRuntime, processId, "change", 3, currentUser);

            Assert.assertNotNull(changeCommand.getParameters());
            // change carries exactly two parameters, division and comment; both are set before
            // executing it.
            Assert.assertEquals(2, changeCommand.getParameters().size());

            changeCommand.setParameter("division", SupportDivision.ITDepartment);

            // comment is reset to its default rather than given a value, so only the division
            // changes in this step.
            changeCommand.setParameterToDefault("comment");

            workflowRuntime.executeCommand(changeCommand, currentUser, currentUser);


            // After user1 routes the request to ITDepartment, the instance stays in Processing,
            // and user2 is expected to be offered change.
            currentUser = "user2";

            TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

            changeCommand = TestProcessUtil.getCommand(workflowRuntime, processId, "change", 3, currentUser);

            Assert.assertNotNull(changeCommand.getParameters());
            Assert.assertEquals(2, changeCommand.getParameters().size());

            changeCommand.setParameter("division", SupportDivision.Accounting);

            changeCommand.setParameter("comment", "Redirected to the Accounting");

            // The second redirect also fills comment explicitly, unlike the first, which used the
            // default.
            workflowRuntime.executeCommand(changeCommand, currentUser, currentUser);

            TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

            // Once the request is redirected to Accounting, user2 has no commands left.
            TestProcessUtil.assertNoCommands(workflowRuntime, processId, currentUser);

            // user4 is expected to get resolved, which has a single parameter.
            currentUser = "user4";

            WorkflowCommand resolvedCommand = TestProcessUtil.getCommand(workflowRuntime, processId, "resolved", 3, currentUser);

            Assert.assertNotNull(resolvedCommand.getParameters());
            Assert.assertEquals(1, resolvedCommand.getParameters().size());

            // All parameters of resolved take their defaults; no value is set by hand.
            resolvedCommand.setAllParametersToDefault();

            workflowRuntime.executeCommand(resolvedCommand, currentUser, currentUser);

            TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Resolved");

            // check process instance must be deleted
            TestProcessUtil.assertDeleted(workflowRuntime, processId);

        }


    }

    @Test
    public void testParamsRejected() throws IOException {

        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parametersInWorkflowEngine.xml");

        // Fixed strings instead of random ones; as in the other tests, their content is never
        // checked.
        SupportRequest supportRequest = new SupportRequest("request from John Doe", "Please reject me", new Date());

        UUID processId = UUID.randomUUID();

        CreateInstanceParams createInstanceParams = new CreateInstanceParams(schemaCode, processId);
        Map<String, Object> initialProcessParameters = new HashMap<String, Object>();
        initialProcessParameters.put("request", supportRequest);
        createInstanceParams.setInitialProcessParameters(initialProcessParameters);


        // create the document with initial parameter request
        workflowRuntime.createInstance(createInstanceParams);

        String currentUser = "user1";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

        WorkflowCommand changeCommand = TestProcessUtil.getCommand(workflowRuntime, processId, "change", 3, currentUser);

        Assert.assertNotNull(changeCommand.getParameters());
        Assert.assertEquals(2, changeCommand.getParameters().size());

        changeCommand.setParameter("division", SupportDivision.LawDepartment);

        // Only division changes; routing to LawDepartment is what the later user3 steps rely on.
        changeCommand.setParameterToDefault("comment");

        workflowRuntime.executeCommand(changeCommand, currentUser, currentUser);

        // After the change, user3 is expected to be offered rejected, with one parameter.
        currentUser = "user3";

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

        WorkflowCommand rejectedCommand = TestProcessUtil.getCommand(workflowRuntime, processId, "rejected", 3, currentUser);

        Assert.assertNotNull(rejectedCommand.getParameters());
        Assert.assertEquals(1, rejectedCommand.getParameters().size());

        rejectedCommand.setAllParametersToDefault();

        // Executing rejected with default parameters moves the instance from Processing to
        // Rejected.
        workflowRuntime.executeCommand(rejectedCommand, currentUser, currentUser);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Rejected");

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }

    @Test
    public void testParamsManually() throws IOException {
        String schemaCode = UUID.randomUUID().toString();

        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, "/parametersInWorkflowEngine.xml");

        SupportRequest supportRequest = new SupportRequest(UUID.randomUUID().toString(), UUID.randomUUID().toString(), new Date());

        UUID processId = UUID.randomUUID();

        CreateInstanceParams createInstanceParams = new CreateInstanceParams(schemaCode, processId);
        Map<String, Object> initialProcessParameters = new HashMap<String, Object>();
        initialProcessParameters.put("request", supportRequest);
        createInstanceParams.setInitialProcessParameters(initialProcessParameters);


        // create the document with initial parameter request
        workflowRuntime.createInstance(createInstanceParams);

        TestProcessUtil.assertProcessTree(workflowRuntime, processId, 0, "Processing");

        // This reads parameters straight from the instance, with no command involved, to check
        // what the schema stores initially.
        ProcessInstance processInstance = workflowRuntime.getProcessInstanceAndFillProcessParameters(processId);

        Assert.assertNotNull(processInstance);

        SupportDivision division = processInstance.getParameter("division", SupportDivision.class);

        // Without any command run, division starts at FirstLine and comment starts as null.
        Assert.assertEquals(SupportDivision.FirstLine, division);

        processInstance.setParameter("division", SupportDivision.MarketingDepartment);

        String comment = processInstance.getParameter("comment", String.class);

        Assert.assertNull(comment);

        String newComment = UUID.randomUUID().toString();

        processInstance.setParameter("comment", newComment);

        // The instance is reloaded below, so the following assertions pass only if this call
        // stored both new values.
        workflowRuntime.getPersistenceProvider().savePersistenceParameters(processInstance);

        // A fresh load, not the in-memory object changed above, so the checks reflect what was
        // saved.
        processInstance = workflowRuntime.getProcessInstanceAndFillProcessParameters(processId);

        Assert.assertEquals(SupportDivision.MarketingDepartment, processInstance.getParameter("division", SupportDivision.class));

        Assert.assertEquals(newComment, processInstance.getParameter("comment", String.class));

        // check process instance must be deleted
        TestProcessUtil.assertDeleted(workflowRuntime, processId);

    }
}
