/*
 * Holds one stored timer row: the process and timer name it belongs to, when it is next due, and
 * whether the due-timer query currently skips it.
 */
package galmetro.workflow.persistence;

import java.util.Date;
import java.util.UUID;

import galmetro.workflow.core.util.DateUtil;

public class WorkflowProcessTimer {
    private UUID id;
    private UUID processId;
    private String name;
    private Date nextExecutionDateTime;
    /**
     * True while the timer is claimed for execution. The provider sets it when it collects due
     * timers and clears it on re-registration or through clearTimersIgnore.
     */
    private boolean ignore;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getNextExecutionDateTime() {
        return DateUtil.copy(nextExecutionDateTime);
    }

    public void setNextExecutionDateTime(Date nextExecutionDateTime) {
        this.nextExecutionDateTime = DateUtil.copy(nextExecutionDateTime);
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
