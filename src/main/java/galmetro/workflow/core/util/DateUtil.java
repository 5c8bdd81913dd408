package galmetro.workflow.core.util;

import java.util.Date;

public final class DateUtil {

    /**
     * A copy that the caller may change freely; null stays null.
     */
    public static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    private DateUtil() {
    }
}
