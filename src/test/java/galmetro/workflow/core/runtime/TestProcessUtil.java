/*
 * Holds static helpers for the runtime tests, built on WorkflowRuntime. They store classpath
 * scheme resources, check a process's state, activity and subprocess count, check a command's
 * fields, fetch and run commands for an identity, and delete a process while checking that it is
 * gone. Failures come from JUnit Assert, except that getCommand throws AssertionError itself when
 * the named command is absent. The shorter overloads pass one name as both state and activity, or
 * an empty string as the identity.
 */
package galmetro.workflow.core.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.persistence.ISchemePersistenceProvider;
import galmetro.workflow.core.persistence.ProcessStatus;

import org.junit.Assert;

/**
 * The tests' helper: stores schemes and checks processes and the commands they offer.
 */
public final class TestProcessUtil {

    /**
     * The runtime's persistence provider is cast to ISchemePersistenceProvider, so any other
     * provider gives a ClassCastException. The resource is read as UTF-8, and a path that is not
     * found yields a null stream and so a NullPointerException.
     */
    public static void uploadProcessSchema(WorkflowRuntime runtime, String schemeCode, String resource)
            throws IOException {
        try (InputStream stream = TestProcessUtil.class.getResourceAsStream(resource)) {
            ((ISchemePersistenceProvider<?>) runtime.getPersistenceProvider())
                    .saveScheme(schemeCode, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * For processes whose state and activity share one name, such as Final.
     */
    public static void testCurrentStateAndActivity(WorkflowRuntime runtime, UUID processId, String name) {
        testCurrentStateAndActivity(runtime, processId, name, name);
    }

    public static void testCurrentStateAndActivity(WorkflowRuntime runtime, UUID processId, String state,
                                                   String activity) {
        Assert.assertEquals(state, runtime.getCurrentStateName(processId));
        Assert.assertEquals(activity, runtime.getCurrentActivityName(processId));
    }

    public static void testCommand(UUID processId, WorkflowCommand command, String name, String commandName,
                                   TransitionClassifier classifier) {
        testCommand(processId, command, name, name, commandName, classifier);
    }

    public static void testCommand(UUID processId, WorkflowCommand command, String state, String activity,
                                   String commandName, TransitionClassifier classifier) {
        // Also checks that the command belongs to the given process before its other fields are
        // checked.
        Assert.assertEquals(processId, command.getProcessId());
        testCommand(command, state, activity, commandName, classifier);
    }

    public static void testCommand(WorkflowCommand command, String state, String activity, String commandName,
                                   TransitionClassifier classifier) {
        Assert.assertEquals(state, command.getStateName());
        Assert.assertEquals(activity, command.getValidForActivityName());
        Assert.assertEquals(commandName, command.getCommandName());
        Assert.assertEquals(classifier, command.getClassifier());
    }

    public static void executeCommand(WorkflowRuntime runtime, UUID processId, String commandName, int count) {
        executeCommand(runtime, processId, commandName, count, "");
    }

    public static void executeCommand(WorkflowRuntime runtime, UUID processId, String commandName, int count,
                                      String identityId) {
        // The same identity is passed as both identity arguments of executeCommand, and it is also
        // the identity whose offered commands are counted.
        runtime.executeCommand(getCommand(runtime, processId, commandName, count, identityId), identityId,
                identityId);
    }

    /**
     * Checks that the identity is offered count commands and picks the named one.
     */
    public static WorkflowCommand getCommand(WorkflowRuntime runtime, UUID processId, String commandName, int count,
                                             String identityId) {
        // The count is checked first, so a wrong number of offered commands fails even when the
        // named one is present; with duplicate names, the first in the collection's iteration
        // order is returned.
        Collection<WorkflowCommand> commands = runtime.getAvailableCommands(processId, identityId);
        Assert.assertEquals(count, commands.size());
        for (WorkflowCommand command : commands) {
            if (command.getCommandName().equals(commandName)) {
                return command;
            }
        }
        throw new AssertionError("Command " + commandName + " is not offered");
    }

    public static void assertNoCommands(WorkflowRuntime runtime, UUID processId, String identityId) {
        // Only the given identity is checked; other identities may still be offered commands.
        Assert.assertTrue(runtime.getAvailableCommands(processId, identityId).isEmpty());
    }

    public static List<WorkflowCommand> getSortedCommandList(WorkflowRuntime runtime, UUID processId) {
        // Copies into a new list so the runtime's collection is not sorted in place, and always
        // asks for the empty identity; List.sort is stable, so equal names keep the runtime's
        // order.
        List<WorkflowCommand> commands = new ArrayList<>(runtime.getAvailableCommands(processId, ""));
        commands.sort(Comparator.comparing(WorkflowCommand::getCommandName));
        return commands;
    }

    public static void assertProcessTree(WorkflowRuntime runtime, UUID rootProcessId, int subprocessCount,
                                         String state) {
        // Checks only the subprocess count and the root's state name, not its activity.
        Assert.assertEquals(subprocessCount, runtime.getSubprocessIds(rootProcessId).size());
        Assert.assertEquals(state, runtime.getCurrentStateName(rootProcessId));
    }

    public static void assertDeleted(WorkflowRuntime runtime, UUID processId) {
        // Deletes first and then expects NotFound, so every test that ends with this helper also
        // checks that deletion works.
        runtime.deleteInstance(processId);
        Assert.assertEquals(ProcessStatus.NotFound, runtime.getProcessStatus(processId));
    }

    private TestProcessUtil() {
    }
}
