package galmetro.workflow.core.model;

/**
 * A call of a scheme code action with its parameter.
 */
public class ActionDefinition {
    private String name;
    private String parameter;

    public ActionDefinition(String name, String parameter) {
        this.name = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public String getParameter() {
        return parameter;
    }
}
