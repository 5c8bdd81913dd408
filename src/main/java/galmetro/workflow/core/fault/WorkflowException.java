/*
 * Base unchecked exception of the engine, built from a message or wrapping a cause.
 */
package galmetro.workflow.core.fault;

public class WorkflowException extends RuntimeException {

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }
}
