/*
 * Plain holder for one persisted parameter value of a process, stored as JSON under the
 * parameter's name.
 */
package galmetro.workflow.persistence;

import java.util.UUID;

/**
 * A row of WorkflowProcessInstancePersistence: a persisted parameter value as JSON.
 */
public class WorkflowProcessInstancePersistence {
    private UUID id;
    /**
     * WorkflowProcessInstancePersistenceDefinition selects and deletes a process's rows as a group
     * by this id.
     */
    private UUID processId;
    private String parameterName;
    /**
     * JSON text, as JsonUtil writes it.
     */
    private String value;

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

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
