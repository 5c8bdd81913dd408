package galmetro.workflow.core.model;

import java.time.Instant;
import java.util.Date;

/**
 * An Interval timer's value is in milliseconds, a Date timer's an ISO-8601 instant.
 */
public class TimerDefinition {
    private String name;
    private String type;
    private String value;

    public TimerDefinition(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * When the timer fires if set now, or null for a timer with no value.
     */
    public Date getNextExecutionDateTime(Date now) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if ("Date".equals(type)) {
            return Date.from(Instant.parse(value));
        }
        return new Date(now.getTime() + Long.parseLong(value));
    }
}
