/*
 * Unchecked WorkflowException subtype that carries only a message, for an undefined status.
 */
package galmetro.workflow.core.fault;

public class StatusNotDefinedException extends WorkflowException {

    public StatusNotDefinedException(String message) {
        super(message);
    }
}
