/*
 * Unchecked WorkflowException subtype carrying only a message, for rejected commands.
 */
package galmetro.workflow.core.fault;

public class InvalidCommandException extends WorkflowException {

    public InvalidCommandException(String message) {
        super(message);
    }
}
