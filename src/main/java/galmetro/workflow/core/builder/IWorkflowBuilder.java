package galmetro.workflow.core.builder;

import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.model.ProcessInstance;

/**
 * Makes process instances with their parsed schemes.
 */
public interface IWorkflowBuilder<T> {
    /**
     * A new process on the current process scheme of the code and defining parameters.
     */
    ProcessInstance createNewProcess(UUID processId, String schemeCode, Map<String, Object> parameters);

    /**
     * The stored process with its scheme; ProcessNotFoundException when there is none.
     */
    ProcessInstance getProcessInstance(UUID processId);

    /**
     * Points the process at the current process scheme of its code when its own is obsolete, and
     * tells whether it did.
     */
    boolean updateScheme(ProcessInstance processInstance);
}
