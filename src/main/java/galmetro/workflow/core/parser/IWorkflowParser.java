package galmetro.workflow.core.parser;

import galmetro.workflow.core.model.ProcessDefinition;

/**
 * Reads a scheme into a process definition.
 */
public interface IWorkflowParser<T> {
    ProcessDefinition parse(T scheme);
}
