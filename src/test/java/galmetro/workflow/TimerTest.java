/*
 * Load-tests timer-driven schemes. A subclass supplies the WorkflowSqlProvider, setUp builds a
 * fresh runtime from it before each test, and each test passes a scheme resource to testTimers.
 * That helper uploads the scheme, starts 10000 instances and polls them, printing status, until
 * every one reports Finalized.
 */
package galmetro.workflow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.runtime.TestProcessUtil;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public abstract class TimerTest {


    private WorkflowRuntime workflowRuntime;

    /**
     * Package-private, so concrete subclasses must live in this package.
     */
    abstract WorkflowSqlProvider getWorkflowSqlProvider();

    @Before
    public void setUp()  {
        workflowRuntime =  TestWorkflowRuntime.initDocumentRuntime(getWorkflowSqlProvider());
    }

    @Test
    public void testTimersTest2()  throws IOException, InterruptedException {
        testTimers("/timer/undefinedtimersTest2.xml");
    }

    @Test
    public void testTimersScheme()  throws IOException, InterruptedException {
        testTimers("/timer/Timers.xml");
    }

    @Test
    public void testTransitionSelection()  throws IOException, InterruptedException {
        testTimers("/timer/TestTimerTransitionSelection.xml");
    }

    @Ignore
    @Test
    public void testTransitionSubprocessSelection()  throws IOException, InterruptedException {
        testTimers("/timer/TestTimerTransitionSubprocessSelection.xml");
    }

    private void testTimers(String schemeResource) throws IOException, InterruptedException
    {
        int processCount = 10000;

        // A random UUID as the scheme code keeps each upload apart from schemes stored by earlier
        // runs.
        String schemaCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(workflowRuntime, schemaCode, schemeResource);

        AtomicInteger finalised = new AtomicInteger(0);
        List<UUID> processIdList = new ArrayList<UUID>();
        for (int i = 0; i < processCount; i++){
            UUID processId = UUID.randomUUID();
            processIdList.add(processId);
            workflowRuntime.createInstance(schemaCode, processId);
            System.out.println(String.format("Process '%s' created. Number: '%d'",processId,i));
            // The 10 ms pause spreads creation out, so with 10000 instances this loop alone sleeps
            // at least 100 seconds.
            Thread.sleep(10);
        }

        // Each round waits 10 seconds, then checks only the instances not yet Finalized. Finalized
        // ids are dropped from the list, so each one adds exactly once to the running count. There
        // is no round limit: the loop ends only when the list is empty.
        do{
            try{
                Thread.sleep(10000);

                List<UUID> nonFinalised = new ArrayList<UUID>();
                for (UUID processId : processIdList) {
                    ProcessStatus processStatus = workflowRuntime.getProcessStatus(processId);
                    ProcessInstance processInstance = workflowRuntime.getProcessInstanceAndFillProcessParameters(processId);

                    System.out.println(String.format(
                            "Process '%s' status '%s', activity: '%s'",
                            processId,
                            processStatus.name(),
                            processInstance.getCurrentActivityName()
                    ));
                    if (processStatus == ProcessStatus.Finalized)
                    {
                        finalised.incrementAndGet();
                    }
                    else
                    {
                        nonFinalised.add(processId);
                    }
                }
                processIdList = nonFinalised;
                System.out.println("Finalised count: " + finalised.intValue());
            }catch (InterruptedException e){
                e.printStackTrace();
                // Exiting with status 1 stops the whole JVM, not just this test.
                System.exit(1);
            }
        }while(!processIdList.isEmpty());

        System.out.println("All ok!");
    }
}
