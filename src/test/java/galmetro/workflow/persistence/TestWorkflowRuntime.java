/*
 * Builds a started WorkflowRuntime for tests from a single WorkflowSqlProvider.
 * initDocumentRuntime uses that one object in three roles: scheme generator, scheme persistence
 * and process persistence. It pairs them with an XML parser and passes everything to initRuntime,
 * which creates a cached WorkflowBuilder and assembles the runtime. The runtime also gets a new
 * TimerManager and a NullBus, and auto-update of schemes before getting available commands is
 * switched on.
 */
package galmetro.workflow.persistence;

import java.util.UUID;

import galmetro.workflow.core.builder.IWorkflowBuilder;
import galmetro.workflow.core.builder.WorkflowBuilder;
import galmetro.workflow.core.bus.NullBus;
import galmetro.workflow.core.generator.IWorkflowGenerator;
import galmetro.workflow.core.parser.IWorkflowParser;
import galmetro.workflow.core.parser.XmlWorkflowParser;
import galmetro.workflow.core.persistence.IPersistenceProvider;
import galmetro.workflow.core.persistence.ISchemePersistenceProvider;
import galmetro.workflow.core.runtime.TimerManager;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.core.runtime.WorkflowRuntimeBuilder;

import org.w3c.dom.Document;

/**
 * Class to initialize WorkflowRuntime instance manually for tests
 */
public final class TestWorkflowRuntime {

    /**
     * Create Runtime instance
     *
     * @param workflowSqlProvider Persistence provider
     * @return WorkflowRuntime
     */
    public static WorkflowRuntime initDocumentRuntime(WorkflowSqlProvider workflowSqlProvider) {
        // The same provider instance is assigned to all three interfaces, so the runtime reads and
        // writes through one object.
        IWorkflowGenerator<Document> generator = workflowSqlProvider;
        IWorkflowParser<Document> parser = new XmlWorkflowParser();
        ISchemePersistenceProvider<Document> persistenceProvider = workflowSqlProvider;
        IPersistenceProvider provider = workflowSqlProvider;
        return initRuntime(generator, parser, persistenceProvider, provider);
    }

    private static <T> WorkflowRuntime initRuntime(IWorkflowGenerator<T> generator, IWorkflowParser<T> parser,
                                                   ISchemePersistenceProvider<T> schemePersistenceProvider,
                                                   IPersistenceProvider provider) {
        // The builder ties generator, parser and scheme persistence together and is given the
        // default cache.
        IWorkflowBuilder<T> builder = new WorkflowBuilder<>(generator, parser, schemePersistenceProvider).withDefaultCache();

        return WorkflowRuntimeBuilder
                .create(UUID.fromString("8D38DB8F-F3D5-4F26-A989-4FDD40F32D9D"))
                .withBuilder(builder)
                .withPersistenceProvider(provider)
                .withTimerManager(new TimerManager())
                .withBus(new NullBus())
                .switchAutoUpdateSchemeBeforeGetAvailableCommandsOn()
                .start().build();
    }

    /**
     * Private constructor, because the class only holds static factory methods.
     */
    private TestWorkflowRuntime() {
    }
}
