package galmetro.workflow.core.model;

/**
 * An actor is whoever the named rule accepts, given the actor's value as the rule's parameter.
 */
public class ActorDefinition {
    private String name;
    private String rule;
    private String value;

    public ActorDefinition(String name, String rule, String value) {
        this.name = name;
        this.rule = rule;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getRule() {
        return rule;
    }

    public String getValue() {
        return value;
    }
}
