package galmetro.workflow.core.runtime;

import java.util.UUID;

/**
 * A due timer taken by one runtime: its row is marked ignored until the runtime fires it.
 */
public class TimerToExecute {
    private UUID timerId;
    private UUID processId;
    private String name;

    public TimerToExecute(UUID timerId, UUID processId, String name) {
        this.timerId = timerId;
        this.processId = processId;
        this.name = name;
    }

    public UUID getTimerId() {
        return timerId;
    }

    public UUID getProcessId() {
        return processId;
    }

    public String getName() {
        return name;
    }
}
