/*
 * Holds the names of the five system parameters and a definition for each.
 */
package galmetro.workflow.core.model;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The system parameters that every process has and the engine fills.
 */
public final class DefaultDefinitions {
    /**
     * These names are keys in ProcessInstance's parameter map; for example, ProcessId is stored
     * there when an instance is created.
     */
    public static final String PROCESS_ID = "ProcessId";
    public static final String CURRENT_ACTIVITY = "CurrentActivity";
    public static final String CURRENT_STATE = "CurrentState";
    public static final String IDENTITY_ID = "IdentityId";
    public static final String IMPERSONATED_IDENTITY_ID = "ImpersonatedIdentityId";

    /**
     * Arrays.asList gives a fixed-size list, and the parser adds these same objects to every
     * definition it builds. ProcessId is a UUID, the other four are Strings, and none has an
     * initial value.
     */
    public static final List<ParameterDefinition> DEFAULT_PARAMETERS = Arrays.asList(
            new ParameterDefinition(PROCESS_ID, UUID.class, ParameterPurpose.System, null),
            new ParameterDefinition(CURRENT_ACTIVITY, String.class, ParameterPurpose.System, null),
            new ParameterDefinition(CURRENT_STATE, String.class, ParameterPurpose.System, null),
            new ParameterDefinition(IDENTITY_ID, String.class, ParameterPurpose.System, null),
            new ParameterDefinition(IMPERSONATED_IDENTITY_ID, String.class, ParameterPurpose.System, null));

    private DefaultDefinitions() {
    }
}
