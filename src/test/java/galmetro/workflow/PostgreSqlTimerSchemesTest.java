/*
 * Uploads three timer scheme resources, each under its own random scheme code, starts one instance
 * of each, and then sends no command at all, so only timers can move the instances to their end.
 * It polls each instance until it is Finalized and then expects the state and activity named
 * Final. All instances share one 30-second deadline, so a later instance gets only the time the
 * earlier ones left. Past the deadline, the state check still runs and fails if the instance has
 * not reached Final.
 */
package galmetro.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.runtime.TestProcessUtil;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Test;

/**
 * One instance of each timer scheme must reach its final state by timers alone.
 */
public class PostgreSqlTimerSchemesTest {

    @Test
    public void timersFinishProcesses() throws Exception {
        WorkflowRuntime runtime = TestWorkflowRuntime.initDocumentRuntime(
                new WorkflowSqlProvider(PostgreSqlTestDataSource.get()));
        List<UUID> processIds = new ArrayList<>();
        for (String resource : new String[]{"/timer/Timers.xml", "/timer/TestTimerTransitionSelection.xml",
                "/timer/undefinedtimersTest2.xml"}) {
            // A fresh random code per resource means each run stores its own scheme rather than
            // reusing one saved earlier under the same code.
            String schemeCode = UUID.randomUUID().toString();
            TestProcessUtil.uploadProcessSchema(runtime, schemeCode, resource);
            UUID processId = UUID.randomUUID();
            runtime.createInstance(schemeCode, processId);
            processIds.add(processId);
        }
        long deadline = System.currentTimeMillis() + 30000;
        for (UUID processId : processIds) {
            while (runtime.getProcessStatus(processId) != ProcessStatus.Finalized
                    && System.currentTimeMillis() < deadline) {
                // The loop ends either on Finalized or at the deadline, and a timeout surfaces
                // only through the state check on the next line.
                Thread.sleep(200);
            }
            TestProcessUtil.testCurrentStateAndActivity(runtime, processId, "Final");
        }
        // The shared timer took the self-transition until its condition failed: three rounds.
        Assert.assertEquals(Integer.valueOf(3), runtime.getProcessInstanceAndFillProcessParameters(processIds.get(1))
                .getParameter("Rounds", Integer.class));
        // Deletion runs only after every assertion above passes, so a failing run leaves its
        // instances stored.
        for (UUID processId : processIds) {
            TestProcessUtil.assertDeleted(runtime, processId);
        }
    }
}
