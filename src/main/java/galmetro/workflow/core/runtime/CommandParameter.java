package galmetro.workflow.core.runtime;

/**
 * A command's input: on execution its value goes into the process parameter of the same name.
 */
public class CommandParameter {
    private final String name;
    private final boolean required;
    private final Object defaultValue;
    private Object value;

    public CommandParameter(String name, boolean required, Object defaultValue) {
        this.name = name;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setToDefault() {
        value = defaultValue;
    }
}
