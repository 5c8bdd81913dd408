/*
 * Plain holder for one global parameter row with its id, type, name and JSON value, mapped by
 * WorkflowGlobalParameterDefinition.
 */
package galmetro.workflow.persistence;

import java.util.UUID;

/**
 * A row of WorkflowGlobalParameter: a value as JSON under a type and a name.
 */
public class WorkflowGlobalParameter {
    /**
     * The key column that the base class's selectByKey, update and delete use.
     */
    private UUID id;
    private String type;
    private String name;
    private String value;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
