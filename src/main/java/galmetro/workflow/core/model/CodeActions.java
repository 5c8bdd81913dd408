/*
 * Calls the static methods of a compiled scheme class by name, through reflection. Actions,
 * conditions and rules all go through invoke. Conditions and rules unbox its Boolean result, while
 * actions ignore it. When the class is null, every call fails with a WorkflowException naming the
 * action.
 */
package galmetro.workflow.core.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import galmetro.workflow.core.fault.WorkflowException;
import galmetro.workflow.core.runtime.WorkflowRuntime;

/**
 * The scheme's code, compiled to one class with a static method per code action.
 */
public class CodeActions {
    private final Class<?> compiled;

    public CodeActions(Class<?> compiled) {
        this.compiled = compiled;
    }

    public void executeAction(String name, ProcessInstance processInstance, WorkflowRuntime runtime,
                              String parameter) {
        invoke(name, processInstance, runtime, parameter);
    }

    public boolean executeCondition(String name, ProcessInstance processInstance, WorkflowRuntime runtime,
                                    String parameter) {
        return (Boolean) invoke(name, processInstance, runtime, parameter);
    }

    public boolean checkRule(String name, ProcessInstance processInstance, WorkflowRuntime runtime,
                             String identityId, String parameter) {
        return (Boolean) invoke(name, processInstance, runtime, identityId, parameter);
    }

    private Object invoke(String name, Object... arguments) {
        if (compiled != null) {
            for (Method method : compiled.getMethods()) {
                // Methods are matched by name and argument count, so a rule (four arguments) and a
                // condition (three arguments) can share a name. The first match that getMethods
                // returns is invoked.
                if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                    try {
                        // The receiver is null because the compiled methods are static.
                        return method.invoke(null, arguments);
                    } catch (InvocationTargetException e) {
                        // The cause is unwrapped, so runtime exceptions thrown by scheme code
                        // reach the caller as they are. Checked causes are wrapped in a
                        // WorkflowException.
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        throw new WorkflowException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new WorkflowException(e);
                    }
                }
            }
        }
        throw new WorkflowException("The scheme has no code action " + name);
    }
}
