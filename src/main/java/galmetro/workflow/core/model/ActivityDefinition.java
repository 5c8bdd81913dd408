package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.List;

public class ActivityDefinition {
    private String name;
    private String state;
    private boolean initial;
    private boolean isFinal;
    private List<ActionDefinition> actions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The state name, or null for an activity that sets no state.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isInitial() {
        return initial;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /**
     * The code actions run on entering the activity, in order.
     */
    public List<ActionDefinition> getActions() {
        return actions;
    }
}
