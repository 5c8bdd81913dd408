/*
 * Command-line demo that wires a WorkflowRuntime to one PostgreSQL-backed WorkflowSqlProvider,
 * stores a scheme, and runs a single process through the named steps. Each step looks up the
 * command among those offered to its identity, executes it with default parameters and prints the
 * process afterwards. The process is deleted at the end.
 */
package galmetro.workflow.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.sql.DataSource;

import galmetro.workflow.core.builder.WorkflowBuilder;
import galmetro.workflow.core.bus.NullBus;
import galmetro.workflow.core.parser.XmlWorkflowParser;
import galmetro.workflow.core.runtime.TimerManager;
import galmetro.workflow.core.runtime.WorkflowCommand;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.core.runtime.WorkflowRuntimeBuilder;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.postgresql.ds.PGPoolingDataSource;

/**
 * Stores the scheme file given first, creates a process of it and executes the steps given after
 * it (command, or identity:command), printing the process and the commands the step's identity
 * is offered after each step.
 */
public final class WorkflowExample {
    /**
     * Upper bound on the connections the driver's pool keeps open.
     */
    private static final int MAX_CONNECTIONS = 20;

    public static void main(String[] args) throws IOException {
        // The one provider instance goes into the WorkflowBuilder twice and is also the
        // persistence provider, so schemes and process rows share one database.
        WorkflowSqlProvider provider = new WorkflowSqlProvider(dataSource());
        // start() comes after every with-call, so the provider and timer manager it uses are
        // already set.
        WorkflowRuntime runtime = WorkflowRuntimeBuilder.create(UUID.randomUUID())
                .withBuilder(new WorkflowBuilder<>(provider, new XmlWorkflowParser(), provider).withDefaultCache())
                .withPersistenceProvider(provider)
                .withTimerManager(new TimerManager())
                .withBus(new NullBus())
                .start().build();

        // The scheme code is the bare file name with its extension kept: schemes/order.xml gives
        // order.xml. With no arguments, args[0] throws.
        String schemeCode = Path.of(args[0]).getFileName().toString();
        // The scheme is saved before createInstance, so it is stored before a process is made from
        // it.
        provider.saveScheme(schemeCode, Files.readString(Path.of(args[0]), StandardCharsets.UTF_8));
        UUID processId = UUID.randomUUID();
        runtime.createInstance(schemeCode, processId);
        print(runtime, processId, "created", "");
        for (int i = 1; i < args.length; i++) {
            // Steps of "reviewer:Approve" give identity reviewer and command Approve. Plain
            // "Approve" gives the empty identity, and since indexOf then returns -1, substring(0)
            // keeps the whole text as the command. "a:b:c" gives identity a and command b:c.
            String identityId = args[i].contains(":") ? args[i].substring(0, args[i].indexOf(':')) : "";
            String commandName = args[i].substring(args[i].indexOf(':') + 1);
            WorkflowCommand found = null;
            // The first offered command with exactly that name wins; later ones with the same name
            // are ignored.
            for (WorkflowCommand command : runtime.getAvailableCommands(processId, identityId)) {
                if (found == null && command.getCommandName().equals(commandName)) {
                    found = command;
                }
            }
            // A command not offered to that identity is reported and the step skipped; later steps
            // still run.
            if (found == null) {
                System.out.println(args[i] + ": not offered");
                continue;
            }
            // The command line gives no parameter values, so every parameter takes its default.
            found.setAllParametersToDefault();
            runtime.executeCommand(found, identityId, identityId);
            print(runtime, processId, args[i], identityId);
        }
        runtime.deleteInstance(processId);
    }

    /**
     * Lists commands for the same identity the step ran as, so the output shows what that identity
     * may do next; after creation the identity is empty.
     */
    private static void print(WorkflowRuntime runtime, UUID processId, String step, String identityId) {
        StringBuilder commands = new StringBuilder();
        for (WorkflowCommand command : runtime.getAvailableCommands(processId, identityId)) {
            commands.append(' ').append(command.getCommandName());
        }
        System.out.println(String.format("%s: state %s, activity %s, status %s, commands:%s", step,
                runtime.getCurrentStateName(processId), runtime.getCurrentActivityName(processId),
                runtime.getProcessStatus(processId), commands));
    }

    /**
     * The database of WORKFLOW_DB_URL, WORKFLOW_DB_USER and WORKFLOW_DB_PASSWORD, by default the
     * local one that the README sets up. The driver's own pool keeps the connections open, as
     * opening one costs more than most of the provider's calls.
     */
    @SuppressWarnings("deprecation")
    public static DataSource dataSource() {
        PGPoolingDataSource dataSource = new PGPoolingDataSource();
        dataSource.setMaxConnections(MAX_CONNECTIONS);
        dataSource.setUrl(env("WORKFLOW_DB_URL", "jdbc:postgresql://localhost:5432/workflow"));
        dataSource.setUser(env("WORKFLOW_DB_USER", "workflow"));
        dataSource.setPassword(env("WORKFLOW_DB_PASSWORD", "workflow"));
        return dataSource;
    }

    /**
     * Only an unset variable falls back to the default; a variable set to the empty text is used
     * as it is.
     */
    private static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    private WorkflowExample() {
    }
}
