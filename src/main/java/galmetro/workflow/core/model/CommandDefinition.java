/*
 * A named command with an ordered input list; the parser fills that list after construction
 * through the live getter.
 */
package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.List;

public class CommandDefinition {
    private String name;
    private List<InputParameterDefinition> inputParameters = new ArrayList<>();

    public CommandDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<InputParameterDefinition> getInputParameters() {
        return inputParameters;
    }
}
