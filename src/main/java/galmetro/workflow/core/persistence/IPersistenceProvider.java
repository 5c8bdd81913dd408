package galmetro.workflow.core.persistence;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.runtime.TimerToExecute;
import galmetro.workflow.core.runtime.WorkflowRuntime;

/**
 * Stores process instances, their statuses, persisted parameters, timers and transition history.
 */
public interface IPersistenceProvider {
    void init(WorkflowRuntime runtime);

    void initializeProcess(ProcessInstance processInstance);

    void bindProcessToNewScheme(ProcessInstance processInstance);

    void bindProcessToNewScheme(ProcessInstance processInstance, boolean resetIsDeterminingParametersChanged);

    /**
     * Sets the initial values of the scheme's parameters, then the system and persisted ones.
     */
    void fillProcessParameters(ProcessInstance processInstance);

    void fillPersistedProcessParameters(ProcessInstance processInstance);

    void fillSystemProcessParameters(ProcessInstance processInstance);

    void savePersistenceParameters(ProcessInstance processInstance);

    void setWorkflowInitialized(ProcessInstance processInstance);

    void setWorkflowIdled(ProcessInstance processInstance);

    void setWorkflowFinalized(ProcessInstance processInstance);

    void updatePersistenceState(ProcessInstance processInstance, TransitionDefinition transition);

    boolean isProcessExists(UUID processId);

    ProcessStatus getInstanceStatus(UUID processId);

    /**
     * The live subprocesses whose parent is the given process.
     */
    List<UUID> getSubprocessIds(UUID parentProcessId);

    void deleteProcess(UUID processId);

    void registerTimer(UUID processId, String name, Date nextExecutionDateTime, boolean notOverrideIfExists);

    /**
     * Deletes the process's timers except those named in the list.
     */
    void clearTimers(UUID processId, List<String> timersIgnoreList);

    void clearTimersIgnore();

    void clearTimer(UUID timerId);

    Date getCloseExecutionDateTime();

    /**
     * Takes the due timers that no runtime has taken yet and marks them ignored.
     */
    List<TimerToExecute> getTimersToExecute();

    void saveGlobalParameter(String type, String name, Object value);

    <T> T loadGlobalParameter(String type, String name, Class<T> valueType);

    <T> List<T> loadGlobalParameters(String type, Class<T> valueType);

    void deleteGlobalParameters(String type);

    void deleteGlobalParameters(String type, String name);
}
