/*
 * An immutable description of one process parameter: its name, its Java class, its purpose and an
 * initial value kept as JSON text. The parser resolves the class from a type name and uses
 * Temporary when no purpose is given.
 */
package galmetro.workflow.core.model;

public class ParameterDefinition {
    private String name;
    private Class<?> type;
    private ParameterPurpose purpose;
    private String initialValue;

    public ParameterDefinition(String name, Class<?> type, ParameterPurpose purpose, String initialValue) {
        this.name = name;
        this.type = type;
        this.purpose = purpose;
        this.initialValue = initialValue;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public ParameterPurpose getPurpose() {
        return purpose;
    }

    /**
     * The initial value as JSON, or null.
     */
    public String getInitialValue() {
        return initialValue;
    }
}
