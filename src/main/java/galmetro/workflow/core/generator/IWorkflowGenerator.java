package galmetro.workflow.core.generator;

import java.util.Map;
import java.util.UUID;

/**
 * Makes the scheme of a process from the scheme stored under a code.
 */
public interface IWorkflowGenerator<T> {
    T generate(String schemeCode, UUID schemeId, Map<String, Object> parameters);
}
