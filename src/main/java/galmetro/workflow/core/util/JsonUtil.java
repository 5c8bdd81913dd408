/*
 * Converts values to and from JSON text through one shared Jackson mapper. Jackson's checked
 * processing errors are wrapped in WorkflowException, so callers need no try blocks.
 */
package galmetro.workflow.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import galmetro.workflow.core.fault.WorkflowException;

/**
 * Parameter values are kept as JSON and read back as their declared type.
 */
public final class JsonUtil {
    /**
     * Map entries are written sorted by key, so equal maps give equal text: a map of b=1 and a=2
     * becomes {"a":2,"b":1}.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);

    public static String serialize(Object value) {
        try {
            // A null value is written as the text null.
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * Null text gives null.
     */
    public static <T> T deserialize(String json, Class<T> type) {
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new WorkflowException(e);
        }
    }

    private JsonUtil() {
    }
}
