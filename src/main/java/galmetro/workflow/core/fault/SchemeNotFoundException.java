/*
 * Unchecked WorkflowException subtype with a message; WorkflowBuilder catches it to generate a
 * scheme.
 */
package galmetro.workflow.core.fault;

public class SchemeNotFoundException extends WorkflowException {

    public SchemeNotFoundException(String message) {
        super(message);
    }
}
