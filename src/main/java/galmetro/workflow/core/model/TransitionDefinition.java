package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition is triggered by a command, by a timer, or else automatically on entering its
 * from-activity. Without a condition it always holds; an otherwise transition is taken when no
 * other of the same trigger holds.
 */
public class TransitionDefinition {

    /**
     * How a merge transition ends a subprocess: State sets the parent to the target activity,
     * Continue leaves the parent where it is and lets its automatic transitions go on.
     */
    public enum Merge {
        State,
        Continue
    }

    private String name;
    private ActivityDefinition from;
    private ActivityDefinition to;
    private TransitionClassifier classifier = TransitionClassifier.NotSpecified;
    private String command;
    private String timer;
    private ActionDefinition condition;
    private boolean otherwise;
    private List<ActorDefinition> allowed = new ArrayList<>();
    private List<ActorDefinition> restricted = new ArrayList<>();
    private boolean fork;
    private Merge merge;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActivityDefinition getFrom() {
        return from;
    }

    public void setFrom(ActivityDefinition from) {
        this.from = from;
    }

    public ActivityDefinition getTo() {
        return to;
    }

    public void setTo(ActivityDefinition to) {
        this.to = to;
    }

    public TransitionClassifier getClassifier() {
        return classifier;
    }

    public void setClassifier(TransitionClassifier classifier) {
        this.classifier = classifier;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isAuto() {
        return command == null && timer == null;
    }

    /**
     * The command's or the timer's name, or null for an automatic transition.
     */
    public String getTriggerName() {
        return command != null ? command : timer;
    }

    public ActionDefinition getCondition() {
        return condition;
    }

    public void setCondition(ActionDefinition condition) {
        this.condition = condition;
    }

    public boolean isOtherwise() {
        return otherwise;
    }

    public void setOtherwise(boolean otherwise) {
        this.otherwise = otherwise;
    }

    /**
     * Actors of which the identity must be one, when any are given.
     */
    public List<ActorDefinition> getAllowed() {
        return allowed;
    }

    /**
     * Actors of which the identity must be none.
     */
    public List<ActorDefinition> getRestricted() {
        return restricted;
    }

    /**
     * A fork starts a subprocess in the target activity when the root process enters the source.
     */
    public boolean isFork() {
        return fork;
    }

    public void setFork(boolean fork) {
        this.fork = fork;
    }

    public Merge getMerge() {
        return merge;
    }

    public void setMerge(Merge merge) {
        this.merge = merge;
    }
}
