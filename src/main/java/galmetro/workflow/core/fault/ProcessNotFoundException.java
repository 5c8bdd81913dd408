/*
 * Unchecked WorkflowException subtype with a message, for a process that cannot be found.
 */
package galmetro.workflow.core.fault;

public class ProcessNotFoundException extends WorkflowException {

    public ProcessNotFoundException(String message) {
        super(message);
    }
}
