package galmetro.workflow.core.model;

/**
 * A parameter definition whose initial value is the given object rather than JSON text.
 */
public class ParameterDefinitionWithValue extends ParameterDefinition {
    private Object value;

    public ParameterDefinitionWithValue(ParameterDefinition definition, Object value) {
        super(definition.getName(), definition.getType(), definition.getPurpose(), null);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
