/*
 * A parsed scheme that holds live lists of activities, transitions, parameters, commands and
 * timers, plus the compiled code actions. The parser fills the lists in place. Lookups scan a list
 * in order and return the first name match, or null when nothing matches; only getInitialActivity
 * throws instead. WorkflowBuilder may cache one definition per scheme id and share it, so changing
 * a list affects every process using it.
 */
package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.List;

import galmetro.workflow.core.fault.WorkflowException;

/**
 * A parsed scheme.
 */
public class ProcessDefinition {
    private String code;
    private List<ActivityDefinition> activities = new ArrayList<>();
    private List<TransitionDefinition> transitions = new ArrayList<>();
    private List<ParameterDefinition> parameters = new ArrayList<>();
    private List<CommandDefinition> commands = new ArrayList<>();
    private List<TimerDefinition> timers = new ArrayList<>();
    /**
     * Starts as an empty CodeActions, so a scheme without code still has an object, and any code
     * call on it fails.
     */
    private CodeActions codeActions = new CodeActions(null);

    /**
     * The code the scheme is stored under.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ActivityDefinition> getActivities() {
        return activities;
    }

    public List<TransitionDefinition> getTransitions() {
        return transitions;
    }

    public List<ParameterDefinition> getParameters() {
        return parameters;
    }

    public List<CommandDefinition> getCommands() {
        return commands;
    }

    public List<TimerDefinition> getTimers() {
        return timers;
    }

    public CodeActions getCodeActions() {
        return codeActions;
    }

    public void setCodeActions(CodeActions codeActions) {
        this.codeActions = codeActions;
    }

    /**
     * The first activity marked initial wins; a scheme with none makes this throw instead of
     * returning null.
     */
    public ActivityDefinition getInitialActivity() {
        for (ActivityDefinition activity : activities) {
            if (activity.isInitial()) {
                return activity;
            }
        }
        throw new WorkflowException("The scheme has no initial activity");
    }

    public ActivityDefinition findActivity(String name) {
        for (ActivityDefinition activity : activities) {
            // A null name never equals an activity name, so findActivity(null) returns null.
            if (activity.getName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    public ParameterDefinition findParameter(String name) {
        // The parser adds the system parameters first, so a scheme parameter with the same name as
        // one of them is never returned here.
        for (ParameterDefinition parameter : parameters) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    public CommandDefinition findCommand(String name) {
        for (CommandDefinition command : commands) {
            if (command.getName().equals(name)) {
                return command;
            }
        }
        return null;
    }

    public TimerDefinition findTimer(String name) {
        for (TimerDefinition timer : timers) {
            if (timer.getName().equals(name)) {
                return timer;
            }
        }
        return null;
    }

    /**
     * The transitions leaving the activity, in scheme order.
     */
    public List<TransitionDefinition> getTransitionsFrom(ActivityDefinition activity) {
        // Activities are matched by name, not by identity. Each call builds a new list, which is
        // empty when no transition leaves the activity.
        List<TransitionDefinition> result = new ArrayList<>();
        for (TransitionDefinition transition : transitions) {
            if (transition.getFrom().getName().equals(activity.getName())) {
                result.add(transition);
            }
        }
        return result;
    }
}
