package galmetro.workflow.core.persistence;

import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.model.SchemeDefinition;

/**
 * Stores schemes under their codes and the process schemes made from them.
 */
public interface ISchemePersistenceProvider<T> {
    /**
     * Stores the scheme text under the code and marks the process schemes of that code obsolete.
     */
    void saveScheme(String schemeCode, String scheme);

    void saveScheme(SchemeDefinition<T> schemeDefinition);

    SchemeDefinition<T> getProcessSchemeByProcessId(UUID processId);

    SchemeDefinition<T> getProcessSchemeBySchemeId(UUID schemeId);

    /**
     * The first process scheme of the code and defining parameters; with ignoreObsolete only a
     * current one. SchemeNotFoundException when there is none.
     */
    SchemeDefinition<T> getProcessSchemeWithParameters(String schemeCode, String definingParameters,
                                                       UUID rootSchemeId, boolean ignoreObsolete);

    void setSchemeIsObsolete(String schemeCode);

    void setSchemeIsObsolete(String schemeCode, Map<String, Object> parameters);
}
