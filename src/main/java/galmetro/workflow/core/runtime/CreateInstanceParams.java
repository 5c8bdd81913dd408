/*
 * Carries a scheme code, a process id and initial parameter values into
 * WorkflowRuntime.createInstance. That method creates the process without defining parameters and
 * applies these values after the scheme's, system and persisted values are filled.
 */
package galmetro.workflow.core.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CreateInstanceParams {
    private String schemeCode;
    private UUID processId;
    /**
     * Starts empty, so a process created without values gets none applied.
     */
    private Map<String, Object> initialProcessParameters = new HashMap<>();

    public CreateInstanceParams(String schemeCode, UUID processId) {
        this.schemeCode = schemeCode;
        this.processId = processId;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public UUID getProcessId() {
        return processId;
    }

    /**
     * Process parameter values set before the initial activity runs.
     */
    public Map<String, Object> getInitialProcessParameters() {
        return initialProcessParameters;
    }

    public void setInitialProcessParameters(Map<String, Object> initialProcessParameters) {
        this.initialProcessParameters = initialProcessParameters;
    }
}
