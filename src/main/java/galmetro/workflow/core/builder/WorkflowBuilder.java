/*
 * Builds in-memory process instances from stored process schemes, creating a scheme when none
 * matches a code and its defining parameters. createNewProcess and updateScheme both resolve the
 * current scheme through getCurrentScheme. That method serializes the defining parameters to JSON
 * and asks the persistence provider for a match; when there is none, it generates, saves and
 * returns a new scheme. Every path then calls getProcessScheme, which parses the stored scheme
 * into a ProcessDefinition and tags it with the scheme code. If withDefaultCache was called first,
 * that definition is also cached by scheme id.
 */
package galmetro.workflow.core.builder;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.generator.IWorkflowGenerator;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.parser.IWorkflowParser;
import galmetro.workflow.core.persistence.ISchemePersistenceProvider;
import galmetro.workflow.core.util.JsonUtil;

public class WorkflowBuilder<T> implements IWorkflowBuilder<T> {
    private final IWorkflowGenerator<T> generator;
    private final IWorkflowParser<T> parser;
    private final ISchemePersistenceProvider<T> schemePersistenceProvider;
    /**
     * Stays null unless withDefaultCache runs; while it is null, every call to getProcessScheme
     * parses the scheme again.
     */
    private Map<UUID, ProcessDefinition> cache;

    public WorkflowBuilder(IWorkflowGenerator<T> generator, IWorkflowParser<T> parser,
                           ISchemePersistenceProvider<T> schemePersistenceProvider) {
        this.generator = generator;
        this.parser = parser;
        this.schemePersistenceProvider = schemePersistenceProvider;
    }

    /**
     * Keeps parsed schemes by process scheme id, so each is parsed and compiled once.
     */
    public WorkflowBuilder<T> withDefaultCache() {
        // A concurrent map lets several threads read and add definitions. Two threads that miss at
        // the same moment both parse the scheme, and the later put replaces the earlier one.
        cache = new ConcurrentHashMap<>();
        return this;
    }

    @Override
    public ProcessInstance createNewProcess(UUID processId, String schemeCode, Map<String, Object> parameters) {
        // A new process never has changed determining parameters and is not a subprocess;
        // ProcessInstance.create makes it its own root.
        SchemeDefinition<T> scheme = getCurrentScheme(schemeCode, parameters);
        return ProcessInstance.create(scheme.getId(), processId, getProcessScheme(scheme), false, false);
    }

    @Override
    public ProcessInstance getProcessInstance(UUID processId) {
        SchemeDefinition<T> scheme = schemePersistenceProvider.getProcessSchemeByProcessId(processId);
        // Carries the stored scheme's determining-parameters-changed flag into the instance, where
        // callers can read it.
        return ProcessInstance.create(scheme.getId(), processId, getProcessScheme(scheme),
                scheme.isDeterminingParametersChanged(), false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean updateScheme(ProcessInstance processInstance) {
        SchemeDefinition<T> scheme = schemePersistenceProvider.getProcessSchemeBySchemeId(processInstance.getSchemeId());
        // A scheme that is not obsolete leaves the instance untouched, so the method returns
        // false.
        if (!scheme.isObsolete()) {
            return false;
        }
        // Reads back the JSON parameters saved with the old scheme, so the lookup uses the same
        // defining parameters. The raw Map class is why the unchecked warning is suppressed.
        SchemeDefinition<T> current = getCurrentScheme(scheme.getSchemeCode(),
                JsonUtil.deserialize(scheme.getDefiningParameters(), Map.class));
        // Only the scheme id and the definition change; the instance keeps its parameter values,
        // including its current activity name.
        processInstance.setSchemeId(current.getId());
        processInstance.setProcessScheme(getProcessScheme(current));
        return true;
    }

    private SchemeDefinition<T> getCurrentScheme(String schemeCode, Map<String, Object> parameters) {
        // The same JSON text is used for the lookup and is stored on a newly generated scheme, so
        // a later lookup with that text finds the saved one.
        String definingParameters = JsonUtil.serialize(parameters);
        try {
            return schemePersistenceProvider.getProcessSchemeWithParameters(schemeCode, definingParameters, null, true);
        } catch (SchemeNotFoundException e) {
            // The id is drawn before generating because the generator receives it.
            UUID id = UUID.randomUUID();
            // A generated scheme has no root scheme, is not obsolete, has an empty
            // allowed-activities list and has no starting transition.
            SchemeDefinition<T> scheme = new SchemeDefinition<>(id, null, schemeCode, null,
                    generator.generate(schemeCode, id, parameters), false, false, new ArrayList<String>(), null);
            scheme.setDefiningParameters(definingParameters);
            // Saving before returning lets the next call with the same code and parameters find
            // this scheme instead of generating another.
            schemePersistenceProvider.saveScheme(scheme);
            return scheme;
        }
    }

    private ProcessDefinition getProcessScheme(SchemeDefinition<T> scheme) {
        // A cached definition is one shared object for every process on that scheme id, so
        // changing it affects all of them.
        ProcessDefinition processDefinition = cache == null ? null : cache.get(scheme.getId());
        if (processDefinition == null) {
            processDefinition = parser.parse(scheme.getScheme());
            // The parser does not set the code, so it is copied here from the stored scheme before
            // the definition is cached.
            processDefinition.setCode(scheme.getSchemeCode());
            if (cache != null) {
                cache.put(scheme.getId(), processDefinition);
            }
        }
        return processDefinition;
    }
}
