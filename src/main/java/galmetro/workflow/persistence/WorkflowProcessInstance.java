/*
 * Plain holder for one process instance row: its current state and activity names, scheme id,
 * parent and root process ids, starting transition, and a flag for changed determining parameters.
 * WorkflowProcessInstanceDefinition writes and reads it column by column.
 */
package galmetro.workflow.persistence;

import java.util.UUID;

public class WorkflowProcessInstance {
    /**
     * The key column used by selectByKey, update and delete.
     */
    private UUID id;
    private String stateName;
    private String activityName;
    private UUID schemeId;
    /**
     * Matched by selectByParentProcessId to find the processes started under another.
     */
    private UUID parentProcessId;
    private UUID rootProcessId;
    private String startingTransition;
    /**
     * Primitive, so a new instance starts false and the field can never hold null.
     */
    private boolean determiningParametersChanged;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public UUID getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(UUID schemeId) {
        this.schemeId = schemeId;
    }

    public UUID getParentProcessId() {
        return parentProcessId;
    }

    public void setParentProcessId(UUID parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    public UUID getRootProcessId() {
        return rootProcessId;
    }

    public void setRootProcessId(UUID rootProcessId) {
        this.rootProcessId = rootProcessId;
    }

    public String getStartingTransition() {
        return startingTransition;
    }

    public void setStartingTransition(String startingTransition) {
        this.startingTransition = startingTransition;
    }

    public boolean isDeterminingParametersChanged() {
        return determiningParametersChanged;
    }

    public void setDeterminingParametersChanged(boolean determiningParametersChanged) {
        this.determiningParametersChanged = determiningParametersChanged;
    }
}
