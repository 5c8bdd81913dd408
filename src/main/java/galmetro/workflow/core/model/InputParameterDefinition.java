package galmetro.workflow.core.model;

/**
 * A command's input: it sets the process parameter of the same name.
 */
public class InputParameterDefinition {
    private ParameterDefinition parameter;
    private boolean required;
    private String defaultValue;

    public InputParameterDefinition(ParameterDefinition parameter, boolean required, String defaultValue) {
        this.parameter = parameter;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public ParameterDefinition getParameter() {
        return parameter;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * The default as JSON, or null.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
