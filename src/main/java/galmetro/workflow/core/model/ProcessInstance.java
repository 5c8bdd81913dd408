/*
 * A process held in memory: its ids, a reference to its ProcessDefinition, two flags, and one map
 * of parameter values. System values such as the current activity and state live in that same map,
 * under the names from DefaultDefinitions. Instances are made only through create, which also
 * stores the process id as a parameter. WorkflowBuilder.updateScheme later swaps the scheme id and
 * the definition together.
 */
package galmetro.workflow.core.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A process in memory: its ids, its scheme and the values of its parameters, the system ones
 * (current activity and state among them) included.
 */
public class ProcessInstance {
    private UUID schemeId;
    private UUID processId;
    private UUID rootProcessId;
    private UUID parentProcessId;
    private String startingTransition;
    private ProcessDefinition processScheme;
    private boolean isDeterminingParametersChanged;
    private boolean isSubprocess;
    /**
     * One map holds scheme parameters and system parameters alike, so a scheme parameter named
     * like a system one shares its entry.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    public static ProcessInstance create(UUID schemeId, UUID processId, ProcessDefinition processDefinition,
                                         boolean isDeterminingParametersChanged, boolean isSubprocess) {
        ProcessInstance processInstance = new ProcessInstance();
        processInstance.schemeId = schemeId;
        processInstance.processId = processId;
        // A new instance is its own root. The parent id and starting transition stay null until
        // set, and so do the current activity and state.
        processInstance.rootProcessId = processId;
        processInstance.processScheme = processDefinition;
        processInstance.isDeterminingParametersChanged = isDeterminingParametersChanged;
        processInstance.isSubprocess = isSubprocess;
        // Stored under the system name, so scheme code can read the id as a parameter.
        processInstance.setParameter(DefaultDefinitions.PROCESS_ID, processId);
        return processInstance;
    }

    public UUID getSchemeId() {
        return schemeId;
    }

    /**
     * Change this together with setProcessScheme, so the id and the definition describe the same
     * scheme.
     */
    public void setSchemeId(UUID schemeId) {
        this.schemeId = schemeId;
    }

    public UUID getProcessId() {
        return processId;
    }

    public UUID getRootProcessId() {
        return rootProcessId;
    }

    public void setRootProcessId(UUID rootProcessId) {
        this.rootProcessId = rootProcessId;
    }

    public UUID getParentProcessId() {
        return parentProcessId;
    }

    public void setParentProcessId(UUID parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    /**
     * The name of the fork transition that started this subprocess.
     */
    public String getStartingTransition() {
        return startingTransition;
    }

    public void setStartingTransition(String startingTransition) {
        this.startingTransition = startingTransition;
    }

    public ProcessDefinition getProcessScheme() {
        return processScheme;
    }

    public void setProcessScheme(ProcessDefinition processScheme) {
        this.processScheme = processScheme;
    }

    public boolean isDeterminingParametersChanged() {
        return isDeterminingParametersChanged;
    }

    public void setDeterminingParametersChanged(boolean isDeterminingParametersChanged) {
        this.isDeterminingParametersChanged = isDeterminingParametersChanged;
    }

    public boolean isSubprocess() {
        return isSubprocess;
    }

    public void setSubprocess(boolean isSubprocess) {
        this.isSubprocess = isSubprocess;
    }

    public String getCurrentActivityName() {
        // The cast throws ClassCastException if something other than a String was stored under
        // this key.
        return (String) getParameter(DefaultDefinitions.CURRENT_ACTIVITY);
    }

    public void setCurrentActivityName(String name) {
        setParameter(DefaultDefinitions.CURRENT_ACTIVITY, name);
    }

    public String getCurrentState() {
        return (String) getParameter(DefaultDefinitions.CURRENT_STATE);
    }

    public void setCurrentState(String state) {
        setParameter(DefaultDefinitions.CURRENT_STATE, state);
    }

    public ActivityDefinition getCurrentActivity() {
        // Returns null when no current activity has been set or when the definition has no
        // activity of that name.
        return processScheme.findActivity(getCurrentActivityName());
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public <T> T getParameter(String name, Class<T> type) {
        // Returns null for a missing name and throws ClassCastException on a wrong type; for
        // example, getParameter("ProcessId", UUID.class) returns the id stored by create.
        return type.cast(parameters.get(name));
    }

    public void setParameter(String name, Object value) {
        // A null value is stored as an entry, so getParameter cannot tell a null value from a
        // missing one.
        parameters.put(name, value);
    }
}
