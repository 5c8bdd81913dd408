/*
 * Assembles a WorkflowRuntime by creating one instance up front and setting its builder,
 * persistence provider, timer manager, bus and auto-update flag on it. Each with-method returns
 * this same builder, so the calls chain. start() runs the runtime's own start, so the parts it
 * binds and starts must be set before it. build() hands back that instance as it stands.
 */
package galmetro.workflow.core.runtime;

import java.util.UUID;

import galmetro.workflow.core.builder.IWorkflowBuilder;
import galmetro.workflow.core.bus.NullBus;
import galmetro.workflow.core.persistence.IPersistenceProvider;

public final class WorkflowRuntimeBuilder {
    private final WorkflowRuntime runtime;

    private WorkflowRuntimeBuilder(WorkflowRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * The id goes straight to the WorkflowRuntime constructor; each call makes a fresh runtime
     * that the returned builder alone holds.
     */
    public static WorkflowRuntimeBuilder create(UUID runtimeId) {
        return new WorkflowRuntimeBuilder(new WorkflowRuntime(runtimeId));
    }

    public WorkflowRuntimeBuilder withBuilder(IWorkflowBuilder<?> builder) {
        runtime.setBuilder(builder);
        return this;
    }

    public WorkflowRuntimeBuilder withPersistenceProvider(IPersistenceProvider persistenceProvider) {
        runtime.setPersistenceProvider(persistenceProvider);
        return this;
    }

    public WorkflowRuntimeBuilder withTimerManager(TimerManager timerManager) {
        runtime.setTimerManager(timerManager);
        return this;
    }

    public WorkflowRuntimeBuilder withBus(NullBus bus) {
        runtime.setBus(bus);
        return this;
    }

    /**
     * A process whose scheme is obsolete moves to the current scheme of its code before its
     * commands are listed.
     */
    public WorkflowRuntimeBuilder switchAutoUpdateSchemeBeforeGetAvailableCommandsOn() {
        runtime.setAutoUpdateSchemeBeforeGetAvailableCommands(true);
        return this;
    }

    /**
     * Binds the persistence provider to the runtime and starts the timer manager.
     */
    public WorkflowRuntimeBuilder start() {
        runtime.start();
        return this;
    }

    /**
     * Returns the very object the setters changed, not a copy. It is started only if start() was
     * called, and calling build twice gives the same runtime.
     */
    public WorkflowRuntime build() {
        return runtime;
    }
}
