/*
 * Drives process instances through their schemes. The builder creates or loads instances, and the
 * persistence provider stores status, parameters and timers. Each transition is queued on the bus
 * and runs as either moveTo or merge. The entry points executeCommand, setState and executeTimer
 * load the instance with its parameters filled, apply inputs, pick a transition and save persisted
 * parameters. Entering an activity runs its actions, sets the status, re-registers timers, starts
 * forks from root processes and queues an automatic transition, so one call can chain through
 * several activities.
 */
package galmetro.workflow.core.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.builder.IWorkflowBuilder;
import galmetro.workflow.core.bus.NullBus;
import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.fault.WorkflowException;
import galmetro.workflow.core.model.ActionDefinition;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.ActorDefinition;
import galmetro.workflow.core.model.CommandDefinition;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.InputParameterDefinition;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.persistence.IPersistenceProvider;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.util.JsonUtil;

/**
 * Creates processes and moves them on by commands, by setting a state and by timers.
 */
public class WorkflowRuntime {
    /**
     * Identifies this runtime; TimerManager uses it in its thread name.
     */
    private final UUID id;
    private IWorkflowBuilder<?> builder;
    private IPersistenceProvider persistenceProvider;
    private TimerManager timerManager;
    /**
     * Every transition goes through this bus's queue.
     */
    private NullBus bus = new NullBus();
    private IWorkflowRuleProvider ruleProvider;
    /**
     * When true, getAvailableCommands first lets the builder update each instance's scheme and
     * rebinds the instance if the builder reports a change.
     */
    private boolean autoUpdateSchemeBeforeGetAvailableCommands;

    public WorkflowRuntime(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public IWorkflowBuilder<?> getBuilder() {
        return builder;
    }

    void setBuilder(IWorkflowBuilder<?> builder) {
        this.builder = builder;
    }

    public IPersistenceProvider getPersistenceProvider() {
        return persistenceProvider;
    }

    void setPersistenceProvider(IPersistenceProvider persistenceProvider) {
        this.persistenceProvider = persistenceProvider;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }

    void setTimerManager(TimerManager timerManager) {
        this.timerManager = timerManager;
    }

    void setBus(NullBus bus) {
        this.bus = bus;
    }

    void setAutoUpdateSchemeBeforeGetAvailableCommands(boolean autoUpdate) {
        this.autoUpdateSchemeBeforeGetAvailableCommands = autoUpdate;
    }

    public void setRuleProvider(IWorkflowRuleProvider ruleProvider) {
        this.ruleProvider = ruleProvider;
    }

    /**
     * The provider is initialized with this runtime before the timer thread starts, because that
     * thread reads timers from the provider as soon as it runs.
     */
    void start() {
        persistenceProvider.init(this);
        if (timerManager != null) {
            timerManager.start(this);
        }
    }

    public void createInstance(String schemeCode, UUID processId) {
        createInstance(new CreateInstanceParams(schemeCode, processId));
    }

    /**
     * The parameters are the scheme's defining parameters.
     */
    public void createInstance(String schemeCode, UUID processId, Map<String, Object> parameters) {
        // The empty map means no initial values are applied after filling.
        createInstance(schemeCode, processId, parameters, new HashMap<String, Object>());
    }

    public void createInstance(CreateInstanceParams params) {
        // Passes no defining parameters to the builder; only the initial values reach the process.
        createInstance(params.getSchemeCode(), params.getProcessId(), new HashMap<String, Object>(),
                params.getInitialProcessParameters());
    }

    private void createInstance(String schemeCode, UUID processId, Map<String, Object> parameters,
                                Map<String, Object> initialProcessParameters) {
        ProcessInstance processInstance = builder.createNewProcess(processId, schemeCode, parameters);
        // The instance is placed in the scheme's initial activity and state before the provider
        // first sees it.
        ActivityDefinition initial = processInstance.getProcessScheme().getInitialActivity();
        processInstance.setCurrentActivityName(initial.getName());
        processInstance.setCurrentState(initial.getState());
        persistenceProvider.initializeProcess(processInstance);
        persistenceProvider.fillProcessParameters(processInstance);
        // Initial values are applied after fillProcessParameters, so they override filled values
        // of the same name. They are applied before enterActivity, so the initial activity's
        // actions and conditions see them.
        for (Map.Entry<String, Object> parameter : initialProcessParameters.entrySet()) {
            processInstance.setParameter(parameter.getKey(), parameter.getValue());
        }
        // Marked initialized first; enterActivity then sets idled or finalized.
        persistenceProvider.setWorkflowInitialized(processInstance);
        enterActivity(processInstance);
        // Runs after the entry actions, which execute directly in enterActivity, so values those
        // actions set are saved.
        persistenceProvider.savePersistenceParameters(processInstance);
    }

    /**
     * Deletes the process and its subprocesses.
     */
    public void deleteInstance(UUID processId) {
        // Only the live subprocesses the provider lists for this parent are removed, before the
        // parent itself.
        deleteSubprocesses(processId);
        persistenceProvider.deleteProcess(processId);
    }

    /**
     * Loads through the builder, then fills scheme, system and persisted values. executeTimer
     * catches a ProcessNotFoundException thrown from here.
     */
    public ProcessInstance getProcessInstanceAndFillProcessParameters(UUID processId) {
        ProcessInstance processInstance = builder.getProcessInstance(processId);
        persistenceProvider.fillProcessParameters(processInstance);
        return processInstance;
    }

    public ProcessStatus getProcessStatus(UUID processId) {
        return persistenceProvider.getInstanceStatus(processId);
    }

    public String getCurrentActivityName(UUID processId) {
        return getProcessInstanceAndFillProcessParameters(processId).getCurrentActivityName();
    }

    public String getCurrentStateName(UUID processId) {
        return getProcessInstanceAndFillProcessParameters(processId).getCurrentState();
    }

    /**
     * The live subprocesses of the process.
     */
    public List<UUID> getSubprocessIds(UUID processId) {
        return persistenceProvider.getSubprocessIds(processId);
    }

    /**
     * The commands of the process, then of each of its live subprocesses, that the identity is
     * offered: one per command name, in scheme order.
     */
    public Collection<WorkflowCommand> getAvailableCommands(UUID processId, String identityId) {
        // The root comes first, then each live subprocess. Duplicate names are removed only within
        // one instance, so the same name can appear once per process, each time carrying its own
        // process id.
        List<WorkflowCommand> commands = getAvailableCommands(getProcessInstanceAndFillProcessParameters(processId),
                identityId);
        for (UUID subprocessId : getSubprocessIds(processId)) {
            commands.addAll(getAvailableCommands(getProcessInstanceAndFillProcessParameters(subprocessId),
                    identityId));
        }
        return commands;
    }

    private List<WorkflowCommand> getAvailableCommands(ProcessInstance processInstance, String identityId) {
        // The instance is rebound, with the determining-parameters flag reset, only when the
        // builder reports that it changed the scheme.
        if (autoUpdateSchemeBeforeGetAvailableCommands && builder.updateScheme(processInstance)) {
            persistenceProvider.bindProcessToNewScheme(processInstance, true);
        }
        ProcessDefinition scheme = processInstance.getProcessScheme();
        ActivityDefinition activity = processInstance.getCurrentActivity();
        // LinkedHashMap keeps scheme transition order and holds one command per name. The first
        // allowed transition with a name wins, so its classifier is the one offered.
        Map<String, WorkflowCommand> commands = new LinkedHashMap<>();
        // A missing or final activity offers no commands.
        if (activity != null && !activity.isFinal()) {
            for (TransitionDefinition transition : scheme.getTransitionsFrom(activity)) {
                String name = transition.getCommand();
                // Transitions without a command name are skipped. A name already taken also skips
                // the costly actor check.
                if (name != null && !commands.containsKey(name) && isAllowed(processInstance, transition, identityId)) {
                    commands.put(name, new WorkflowCommand(processInstance.getProcessId(), name, activity.getState(),
                            activity.getName(), transition.getClassifier(),
                            getCommandParameters(scheme.findCommand(name))));
                }
            }
        }
        return new ArrayList<>(commands.values());
    }

    /**
     * Builds new parameter objects for each offered command, so values set on one command do not
     * reach another. Defaults are turned into the parameter's declared type by JsonUtil. A command
     * the scheme does not define yields an empty list.
     */
    private static List<CommandParameter> getCommandParameters(CommandDefinition command) {
        List<CommandParameter> parameters = new ArrayList<>();
        if (command != null) {
            for (InputParameterDefinition input : command.getInputParameters()) {
                parameters.add(new CommandParameter(input.getParameter().getName(), input.isRequired(),
                        JsonUtil.deserialize(input.getDefaultValue(), input.getParameter().getType())));
            }
        }
        return parameters;
    }

    /**
     * Throws InvalidCommandException when the process has left the command's activity, the
     * identity is not offered the command, or a required parameter is unset.
     */
    public void executeCommand(WorkflowCommand command, String identityId, String impersonatedIdentityId) {
        ProcessInstance processInstance = getProcessInstanceAndFillProcessParameters(command.getProcessId());
        ActivityDefinition activity = processInstance.getCurrentActivity();
        // Rechecked against the stored process, since the command may have been fetched before
        // another call moved it. A final activity is rejected even when the names match.
        if (activity == null || !activity.getName().equals(command.getValidForActivityName()) || activity.isFinal()) {
            throw new InvalidCommandException(String.format("Command %s is not valid in activity %s",
                    command.getCommandName(), processInstance.getCurrentActivityName()));
        }
        // Every allowed transition with this command name is collected, not only the first, so
        // choose can pick among them by condition.
        List<TransitionDefinition> transitions = new ArrayList<>();
        for (TransitionDefinition transition : processInstance.getProcessScheme().getTransitionsFrom(activity)) {
            if (command.getCommandName().equals(transition.getCommand())
                    && isAllowed(processInstance, transition, identityId)) {
                transitions.add(transition);
            }
        }
        if (transitions.isEmpty()) {
            throw new InvalidCommandException(String.format("Command %s is not offered to %s",
                    command.getCommandName(), identityId));
        }
        // A required parameter with a null value throws. Optional null values are still written,
        // overwriting the process parameter of that name.
        for (CommandParameter parameter : command.getParameters()) {
            if (parameter.isRequired() && parameter.getValue() == null) {
                throw new InvalidCommandException(String.format("Parameter %s of command %s is required",
                        parameter.getName(), command.getCommandName()));
            }
            processInstance.setParameter(parameter.getName(), parameter.getValue());
        }
        // Set just before the transition, so conditions and actions along it see who acted.
        setIdentities(processInstance, identityId, impersonatedIdentityId);
        // choose returns null when no condition holds and there is no otherwise transition.
        // makeTransition then does nothing, yet parameters are still saved.
        makeTransition(processInstance, choose(processInstance, transitions));
        savePersistenceParameters(processInstance);
    }

    /**
     * Every state of the scheme, the current one included.
     */
    public Collection<WorkflowState> getAvailableStateToSet(UUID processId) {
        // The scheme comes from the builder without filling parameters, since only activities are
        // read.
        ProcessDefinition scheme = builder.getProcessInstance(processId).getProcessScheme();
        List<WorkflowState> states = new ArrayList<>();
        for (ActivityDefinition activity : scheme.getActivities()) {
            WorkflowState state = new WorkflowState();
            state.setName(activity.getState());
            state.setSchemeCode(scheme.getCode());
            state.setVisibleName(activity.getState());
            // Activities without a state are skipped. Duplicates are dropped through WorkflowState
            // equality, so a state shared by several activities is listed once. The state name
            // also serves as the visible name.
            if (activity.getState() != null && !states.contains(state)) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * Moves the process to the first activity of the state, whatever its transitions.
     */
    public void setState(UUID processId, String identityId, String impersonatedIdentityId, String stateName,
                         Map<String, Object> parameters) {
        ProcessInstance processInstance = getProcessInstanceAndFillProcessParameters(processId);
        // The first activity in scheme order with this state wins, so a state shared by several
        // activities always lands on that first one.
        ActivityDefinition target = null;
        for (ActivityDefinition activity : processInstance.getProcessScheme().getActivities()) {
            if (target == null && stateName.equals(activity.getState())) {
                target = activity;
            }
        }
        if (target == null) {
            throw new WorkflowException("The scheme has no state " + stateName);
        }
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            processInstance.setParameter(parameter.getKey(), parameter.getValue());
        }
        setIdentities(processInstance, identityId, impersonatedIdentityId);
        // Builds an unnamed transition from the current activity, so no actor or condition check
        // applies. Because it has no merge, even a subprocess takes the moveTo path.
        makeTransition(processInstance, transition(processInstance.getCurrentActivity(), target,
                TransitionClassifier.NotSpecified, null));
        savePersistenceParameters(processInstance);
    }

    /**
     * Fires a due timer taken by the timer manager; a timer whose process is gone is dropped.
     */
    void executeTimer(TimerToExecute timer) {
        // The timer row is cleared first, so it is gone even when the process is missing or the
        // transition fails. enterActivity registers timers for whichever activity comes next.
        persistenceProvider.clearTimer(timer.getTimerId());
        ProcessInstance processInstance;
        try {
            processInstance = getProcessInstanceAndFillProcessParameters(timer.getProcessId());
        } catch (ProcessNotFoundException e) {
            return;
        }
        List<TransitionDefinition> transitions = new ArrayList<>();
        ActivityDefinition activity = processInstance.getCurrentActivity();
        // Only transitions from the current activity with this timer name count. If the process
        // has already left that activity, none match and nothing moves.
        for (TransitionDefinition transition : processInstance.getProcessScheme().getTransitionsFrom(activity)) {
            if (timer.getName().equals(transition.getTimer())) {
                transitions.add(transition);
            }
        }
        makeTransition(processInstance, choose(processInstance, transitions));
        savePersistenceParameters(processInstance);
    }

    /**
     * Saves the persisted parameters unless a merge has ended the subprocess.
     */
    private void savePersistenceParameters(ProcessInstance processInstance) {
        // Root processes are saved without the existence query. A subprocess is saved only if its
        // record still exists, because merge deletes it.
        if (!processInstance.isSubprocess() || persistenceProvider.isProcessExists(processInstance.getProcessId())) {
            persistenceProvider.savePersistenceParameters(processInstance);
        }
    }

    private static void setIdentities(ProcessInstance processInstance, String identityId,
                                      String impersonatedIdentityId) {
        processInstance.setParameter(DefaultDefinitions.IDENTITY_ID, identityId);
        processInstance.setParameter(DefaultDefinitions.IMPERSONATED_IDENTITY_ID, impersonatedIdentityId);
    }

    /**
     * Restricted actors exclude the identity; when there are allowed actors it must be one.
     */
    private boolean isAllowed(ProcessInstance processInstance, TransitionDefinition transition, String identityId) {
        // Restriction is checked first, so an identity that is both restricted and allowed is
        // refused. Example: restricted [A] with the identity matching A gives false. Allowed []
        // with no match gives true. Allowed [B] with no match gives false.
        for (ActorDefinition actor : transition.getRestricted()) {
            if (isActor(processInstance, actor, identityId)) {
                return false;
            }
        }
        for (ActorDefinition actor : transition.getAllowed()) {
            if (isActor(processInstance, actor, identityId)) {
                return true;
            }
        }
        return transition.getAllowed().isEmpty();
    }

    private boolean isActor(ProcessInstance processInstance, ActorDefinition actor, String identityId) {
        // A rule that the provider lists is answered only by the provider. Otherwise the scheme's
        // code actions check it, so the provider takes precedence over code rules of the same
        // name.
        if (ruleProvider != null && ruleProvider.getRules().contains(actor.getRule())) {
            return ruleProvider.check(processInstance, this, identityId, actor.getRule(), actor.getValue());
        }
        return processInstance.getProcessScheme().getCodeActions().checkRule(actor.getRule(), processInstance, this,
                identityId, actor.getValue());
    }

    /**
     * The first transition whose condition holds, else the otherwise one, else null.
     */
    private TransitionDefinition choose(ProcessInstance processInstance, List<TransitionDefinition> transitions) {
        // An otherwise transition's own condition is never evaluated, and only the first otherwise
        // transition is kept. A transition with no condition counts as true. Example: [A false, B
        // otherwise, C no condition] gives C, while [A false, B otherwise] gives B.
        TransitionDefinition otherwise = null;
        for (TransitionDefinition transition : transitions) {
            ActionDefinition condition = transition.getCondition();
            if (transition.isOtherwise()) {
                otherwise = otherwise == null ? transition : otherwise;
            } else if (condition == null || processInstance.getProcessScheme().getCodeActions()
                    .executeCondition(condition.getName(), processInstance, this, condition.getParameter())) {
                return transition;
            }
        }
        return otherwise;
    }

    /**
     * A null transition does nothing. When the move runs depends on the bus that queues the
     * runnable. A merge transition merges only for a subprocess; in a root process it is an
     * ordinary move to its target.
     */
    private void makeTransition(final ProcessInstance processInstance, final TransitionDefinition transition) {
        if (transition == null) {
            return;
        }
        bus.queue(new Runnable() {
            @Override
            public void run() {
                if (transition.getMerge() != null && processInstance.isSubprocess()) {
                    merge(processInstance, transition);
                } else {
                    moveTo(processInstance, transition);
                }
            }
        });
    }

    private void moveTo(ProcessInstance processInstance, TransitionDefinition transition) {
        // Called while the instance still holds the source activity; the new activity and state
        // are set afterwards.
        persistenceProvider.updatePersistenceState(processInstance, transition);
        processInstance.setCurrentActivityName(transition.getTo().getName());
        processInstance.setCurrentState(transition.getTo().getState());
        enterActivity(processInstance);
    }

    /**
     * Runs the activity's actions, sets the status and then its timers, so that a due timer fired
     * at once is not overwritten by the status, starts the forks of a root process, then takes an
     * automatic transition.
     */
    private void enterActivity(ProcessInstance processInstance) {
        ActivityDefinition activity = processInstance.getCurrentActivity();
        ProcessDefinition scheme = processInstance.getProcessScheme();
        for (ActionDefinition action : activity.getActions()) {
            scheme.getCodeActions().executeAction(action.getName(), processInstance, this, action.getParameter());
        }
        // A final root process deletes its live subprocesses, while a final subprocess leaves its
        // siblings alone.
        if (activity.isFinal()) {
            persistenceProvider.setWorkflowFinalized(processInstance);
            if (!processInstance.isSubprocess()) {
                deleteSubprocesses(processInstance.getProcessId());
            }
        } else {
            persistenceProvider.setWorkflowIdled(processInstance);
        }
        registerTimers(processInstance, activity);
        // Forks start only from root processes. The activity-name checks here and below skip
        // further forks and the automatic step if the instance's current activity changed during
        // this entry.
        for (TransitionDefinition transition : scheme.getTransitionsFrom(activity)) {
            if (transition.isFork() && !processInstance.isSubprocess()
                    && activity.getName().equals(processInstance.getCurrentActivityName())) {
                fork(processInstance, transition);
            }
        }
        if (activity.getName().equals(processInstance.getCurrentActivityName())) {
            continueAutomatically(processInstance);
        }
    }

    /**
     * Fork transitions are excluded because enterActivity starts them separately. choose picks
     * one, so at most one automatic transition is taken per entry.
     */
    private void continueAutomatically(ProcessInstance processInstance) {
        List<TransitionDefinition> transitions = new ArrayList<>();
        ProcessDefinition scheme = processInstance.getProcessScheme();
        for (TransitionDefinition transition : scheme.getTransitionsFrom(processInstance.getCurrentActivity())) {
            if (transition.isAuto() && !transition.isFork()) {
                transitions.add(transition);
            }
        }
        makeTransition(processInstance, choose(processInstance, transitions));
    }

    /**
     * Registers the timers of the activity's timer transitions; the process's other timers go.
     */
    private void registerTimers(ProcessInstance processInstance, ActivityDefinition activity) {
        // Timer names are de-duplicated, so two transitions on one timer register it once.
        List<String> names = new ArrayList<>();
        for (TransitionDefinition transition : processInstance.getProcessScheme().getTransitionsFrom(activity)) {
            if (transition.getTimer() != null && !names.contains(transition.getTimer())) {
                names.add(transition.getTimer());
            }
        }
        // Clearing with this ignore list removes timers of other activities while keeping the ones
        // this activity also uses. Those are then registered with notOverrideIfExists set to true.
        persistenceProvider.clearTimers(processInstance.getProcessId(), names);
        Date now = new Date();
        for (String name : names) {
            Date next = processInstance.getProcessScheme().findTimer(name).getNextExecutionDateTime(now);
            // A timer with no next time from now is not registered.
            if (next != null) {
                persistenceProvider.registerTimer(processInstance.getProcessId(), name, next, true);
            }
        }
    }

    /**
     * Starts a subprocess by the fork transition unless one it started is alive. A subprocess that
     * merges at once moves the stored root, so the root is saved before and read again after.
     */
    private void fork(ProcessInstance root, TransitionDefinition transition) {
        // The fork is skipped if a live subprocess was started by this transition's name, so
        // re-entering the activity does not start a second copy.
        for (UUID subprocessId : getSubprocessIds(root.getProcessId())) {
            if (transition.getName().equals(
                    getProcessInstanceAndFillProcessParameters(subprocessId).getStartingTransition())) {
                return;
            }
        }
        // The subprocess shares the root's scheme id and scheme and gets a random id. It starts in
        // the fork's source activity, so moveTo runs the fork transition from there.
        ProcessInstance subprocess = ProcessInstance.create(root.getSchemeId(), UUID.randomUUID(),
                root.getProcessScheme(), false, true);
        subprocess.setParentProcessId(root.getProcessId());
        subprocess.setRootProcessId(root.getRootProcessId());
        subprocess.setStartingTransition(transition.getName());
        subprocess.setCurrentActivityName(transition.getFrom().getName());
        subprocess.setCurrentState(transition.getFrom().getState());
        persistenceProvider.initializeProcess(subprocess);
        persistenceProvider.fillProcessParameters(subprocess);
        persistenceProvider.setWorkflowInitialized(subprocess);
        // The subprocess takes over the acting identity from the root, so its entry actions see
        // it.
        setIdentities(subprocess, (String) root.getParameter(DefaultDefinitions.IDENTITY_ID),
                (String) root.getParameter(DefaultDefinitions.IMPERSONATED_IDENTITY_ID));
        // Root parameters are saved before moveTo, because a subprocess that merges at once loads
        // the parent from storage and saves it again.
        savePersistenceParameters(root);
        moveTo(subprocess, transition);
        // A surviving subprocess is saved. If a merge deleted it, the root's parameters are
        // refilled from storage so the in-memory root includes the merge's changes.
        if (persistenceProvider.isProcessExists(subprocess.getProcessId())) {
            persistenceProvider.savePersistenceParameters(subprocess);
        } else {
            persistenceProvider.fillProcessParameters(root);
        }
    }

    /**
     * Ends the subprocess; its parent either goes to the transition's target or goes on by its
     * automatic transitions.
     */
    private void merge(ProcessInstance subprocess, TransitionDefinition transition) {
        // Deleting first makes the existence check in savePersistenceParameters skip saving this
        // subprocess.
        persistenceProvider.deleteProcess(subprocess.getProcessId());
        // The parent is loaded from storage, not taken from memory, so it holds what was last
        // saved for it.
        ProcessInstance parent = getProcessInstanceAndFillProcessParameters(subprocess.getParentProcessId());
        setIdentities(parent, (String) subprocess.getParameter(DefaultDefinitions.IDENTITY_ID),
                (String) subprocess.getParameter(DefaultDefinitions.IMPERSONATED_IDENTITY_ID));
        // Merge.State moves the parent to the transition's target along a copy that keeps its
        // name, classifier, command and timer. Any other merge kind only runs the parent's
        // automatic transitions from where the parent is.
        if (transition.getMerge() == TransitionDefinition.Merge.State) {
            TransitionDefinition toParent = transition(parent.getCurrentActivity(), transition.getTo(),
                    transition.getClassifier(), transition.getName());
            toParent.setCommand(transition.getCommand());
            toParent.setTimer(transition.getTimer());
            moveTo(parent, toParent);
        } else {
            continueAutomatically(parent);
        }
        persistenceProvider.savePersistenceParameters(parent);
    }

    /**
     * Deletes only the subprocesses the provider lists for this parent.
     */
    private void deleteSubprocesses(UUID processId) {
        for (UUID subprocessId : getSubprocessIds(processId)) {
            persistenceProvider.deleteProcess(subprocessId);
        }
    }

    /**
     * Sets only the endpoints, classifier and name; every other property keeps the
     * TransitionDefinition default.
     */
    private static TransitionDefinition transition(ActivityDefinition from, ActivityDefinition to,
                                                   TransitionClassifier classifier, String name) {
        TransitionDefinition transition = new TransitionDefinition();
        transition.setName(name);
        transition.setFrom(from);
        transition.setTo(to);
        transition.setClassifier(classifier);
        return transition;
    }
}
