package galmetro.workflow.persistence;

import java.util.UUID;

/**
 * A row of WorkflowProcessInstanceStatus: the ProcessStatus name of a process.
 */
public class WorkflowProcessInstanceStatus {
    private UUID id;
    private String status;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
