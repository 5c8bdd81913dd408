package galmetro.workflow.core.runtime;

import java.util.Collection;
import java.util.List;

import galmetro.workflow.core.model.ProcessInstance;

/**
 * Answers the rules that actors name; the rules it does not list are looked up in the scheme's
 * code.
 */
public interface IWorkflowRuleProvider {
    boolean check(ProcessInstance pi, WorkflowRuntime runtime, String identityId, String ruleName, String parameter);

    Collection<String> getIdentities(ProcessInstance pi, WorkflowRuntime runtime, String ruleName, String parameter);

    List<String> getRules();
}
