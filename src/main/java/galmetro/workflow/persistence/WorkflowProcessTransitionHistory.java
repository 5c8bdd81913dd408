/*
 * Holds one recorded transition of a process: who ran it, the activity and state it left and
 * reached, its classifier and trigger, when it happened, and whether it ended in a final activity.
 */
package galmetro.workflow.persistence;

import java.util.Date;
import java.util.UUID;

import galmetro.workflow.core.util.DateUtil;

public class WorkflowProcessTransitionHistory {
    private UUID id;
    private UUID processId;
    /**
     * The provider fills this from the IDENTITY_ID process parameter as text, or leaves it null
     * when that parameter is absent.
     */
    private String executorIdentityId;
    /**
     * Filled in the same way from the IMPERSONATED_IDENTITY_ID parameter, and null when that
     * parameter is absent.
     */
    private String actorIdentityId;
    private String fromActivityName;
    private String toActivityName;
    private String fromStateName;
    private String toStateName;
    /**
     * The name() of the transition's classifier enum, as the provider records it.
     */
    private String transitionClassifier;
    /**
     * Set to the wall-clock time at which the provider writes the row; both accessors pass the
     * value through DateUtil.copy.
     */
    private Date transitionTime;
    private String triggerName;
    /**
     * True when the transition's destination activity is final.
     */
    private boolean finalised;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getProcessId() {
        return processId;
    }

    public void setProcessId(UUID processId) {
        this.processId = processId;
    }

    public String getExecutorIdentityId() {
        return executorIdentityId;
    }

    public void setExecutorIdentityId(String executorIdentityId) {
        this.executorIdentityId = executorIdentityId;
    }

    public String getActorIdentityId() {
        return actorIdentityId;
    }

    public void setActorIdentityId(String actorIdentityId) {
        this.actorIdentityId = actorIdentityId;
    }

    public String getFromActivityName() {
        return fromActivityName;
    }

    public void setFromActivityName(String fromActivityName) {
        this.fromActivityName = fromActivityName;
    }

    public String getToActivityName() {
        return toActivityName;
    }

    public void setToActivityName(String toActivityName) {
        this.toActivityName = toActivityName;
    }

    public String getFromStateName() {
        return fromStateName;
    }

    public void setFromStateName(String fromStateName) {
        this.fromStateName = fromStateName;
    }

    public String getToStateName() {
        return toStateName;
    }

    public void setToStateName(String toStateName) {
        this.toStateName = toStateName;
    }

    public String getTransitionClassifier() {
        return transitionClassifier;
    }

    public void setTransitionClassifier(String transitionClassifier) {
        this.transitionClassifier = transitionClassifier;
    }

    public Date getTransitionTime() {
        return DateUtil.copy(transitionTime);
    }

    public void setTransitionTime(Date transitionTime) {
        this.transitionTime = DateUtil.copy(transitionTime);
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public boolean isFinalised() {
        return finalised;
    }

    public void setFinalised(boolean finalised) {
        this.finalised = finalised;
    }
}
