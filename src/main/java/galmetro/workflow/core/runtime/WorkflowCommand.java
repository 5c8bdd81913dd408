/*
 * Holds a command that WorkflowRuntime.getAvailableCommands offers, and carries the caller's
 * parameter values back to executeCommand. executeCommand checks that the process is still in
 * validForActivityName and that the identity is still offered the command, then writes each
 * parameter into the process. The parameter list is kept by reference, not copied, so the setters
 * change this command's parameters in place.
 */
package galmetro.workflow.core.runtime;

import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.core.model.TransitionClassifier;

/**
 * A command offered to an identity in one process, valid while that process stays in the
 * activity it was offered for.
 */
public class WorkflowCommand {
    private final UUID processId;
    private final String commandName;
    private final String stateName;
    /**
     * Compared with the process's current activity name on execution; a mismatch rejects the
     * command.
     */
    private final String validForActivityName;
    private final TransitionClassifier classifier;
    private final List<CommandParameter> parameters;

    public WorkflowCommand(UUID processId, String commandName, String stateName, String validForActivityName,
                           TransitionClassifier classifier, List<CommandParameter> parameters) {
        this.processId = processId;
        this.commandName = commandName;
        this.stateName = stateName;
        this.validForActivityName = validForActivityName;
        this.classifier = classifier;
        this.parameters = parameters;
    }

    public UUID getProcessId() {
        return processId;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getValidForActivityName() {
        return validForActivityName;
    }

    public TransitionClassifier getClassifier() {
        return classifier;
    }

    public List<CommandParameter> getParameters() {
        return parameters;
    }

    public void setParameter(String name, Object value) {
        getParameter(name).setValue(value);
    }

    public void setParameterToDefault(String name) {
        getParameter(name).setToDefault();
    }

    public void setAllParametersToDefault() {
        for (CommandParameter parameter : parameters) {
            parameter.setToDefault();
        }
    }

    /**
     * Searches by exact name and returns the first match. An unknown name throws
     * InvalidCommandException instead of returning null, so setParameter and setParameterToDefault
     * fail at once.
     */
    private CommandParameter getParameter(String name) {
        for (CommandParameter parameter : parameters) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        throw new InvalidCommandException("Command " + commandName + " has no parameter " + name);
    }
}
