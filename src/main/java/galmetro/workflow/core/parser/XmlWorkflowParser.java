/*
 * Turns a DOM Document into a ProcessDefinition, reading element kinds in a fixed order: system
 * parameters, declared parameters, actors, commands, timers, activities, transitions, then the
 * code. The order matters because later elements resolve names against earlier ones. Command
 * inputs look up parameters, and transitions look up activities and actors; an unknown name throws
 * a WorkflowException through find. All code elements are joined into one class body and compiled
 * with Janino's ClassBodyEvaluator, using default imports plus any comma-separated imports on the
 * root element.
 */
package galmetro.workflow.core.parser;

import java.util.ArrayList;
import java.util.List;

import galmetro.workflow.core.fault.WorkflowException;
import galmetro.workflow.core.model.ActionDefinition;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.ActorDefinition;
import galmetro.workflow.core.model.CodeActions;
import galmetro.workflow.core.model.CommandDefinition;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.InputParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.TimerDefinition;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ClassBodyEvaluator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the scheme format that the README describes, and compiles the scheme's code with Janino.
 */
public class XmlWorkflowParser implements IWorkflowParser<Document> {
    /**
     * Lets scheme code name ProcessInstance, WorkflowRuntime and java.util types without a
     * package.
     */
    private static final String[] DEFAULT_IMPORTS = {"java.util.*", "galmetro.workflow.core.model.*",
            "galmetro.workflow.core.runtime.*"};

    @Override
    public ProcessDefinition parse(Document scheme) {
        Element root = scheme.getDocumentElement();
        ProcessDefinition process = new ProcessDefinition();
        // The system parameters go in first, so findParameter matches them before any declared
        // parameter of the same name.
        process.getParameters().addAll(DefaultDefinitions.DEFAULT_PARAMETERS);
        for (Element element : elements(root, "parameter")) {
            // When purpose is absent the parameter is Temporary. Otherwise valueOf needs the exact
            // constant name, such as "Persistence", and throws IllegalArgumentException for
            // anything else.
            String purpose = attribute(element, "purpose");
            // The type attribute must be present, because type() calls contains on it.
            process.getParameters().add(new ParameterDefinition(attribute(element, "name"),
                    type(attribute(element, "type")),
                    purpose == null ? ParameterPurpose.Temporary : ParameterPurpose.valueOf(purpose),
                    attribute(element, "initial")));
        }
        // Actors exist only while parsing, to resolve the allow and restrict lists; the definition
        // does not keep them.
        List<ActorDefinition> actors = new ArrayList<>();
        for (Element element : elements(root, "actor")) {
            actors.add(new ActorDefinition(attribute(element, "name"), attribute(element, "rule"),
                    attribute(element, "value")));
        }
        for (Element element : elements(root, "command")) {
            CommandDefinition command = new CommandDefinition(attribute(element, "name"));
            for (Element input : elements(element, "input")) {
                // The input's parameter must already be a declared or system parameter, or find
                // throws. Required holds only for the exact text "true".
                command.getInputParameters().add(new InputParameterDefinition(
                        find(process.findParameter(attribute(input, "parameter")), attribute(input, "parameter")),
                        "true".equals(attribute(input, "required")), attribute(input, "default")));
            }
            process.getCommands().add(command);
        }
        for (Element element : elements(root, "timer")) {
            process.getTimers().add(new TimerDefinition(attribute(element, "name"), attribute(element, "type"),
                    attribute(element, "value")));
        }
        // Activities are read before transitions, so both ends of each transition can be resolved.
        for (Element element : elements(root, "activity")) {
            ActivityDefinition activity = new ActivityDefinition();
            activity.setName(attribute(element, "name"));
            activity.setState(attribute(element, "state"));
            // Any value other than "true", including no attribute, leaves the flag false.
            activity.setInitial("true".equals(attribute(element, "initial")));
            activity.setFinal("true".equals(attribute(element, "final")));
            for (Element action : elements(element, "action")) {
                activity.getActions().add(new ActionDefinition(attribute(action, "name"),
                        attribute(action, "parameter")));
            }
            process.getActivities().add(activity);
        }
        for (Element element : elements(root, "transition")) {
            process.getTransitions().add(transition(element, process, actors));
        }
        // Compiling comes last, so a compile error throws after everything else has parsed, and no
        // definition is returned.
        process.setCodeActions(compile(root));
        return process;
    }

    private static TransitionDefinition transition(Element element, ProcessDefinition process,
                                                   List<ActorDefinition> actors) {
        TransitionDefinition transition = new TransitionDefinition();
        String from = attribute(element, "from");
        String to = attribute(element, "to");
        String name = attribute(element, "name");
        // Without a name, from "Draft" to "Review" gives "Draft_Review".
        transition.setName(name == null ? from + "_" + to : name);
        // find throws when either end names no activity.
        transition.setFrom(find(process.findActivity(from), from));
        transition.setTo(find(process.findActivity(to), to));
        String classifier = attribute(element, "classifier");
        if (classifier != null) {
            transition.setClassifier(TransitionClassifier.valueOf(classifier));
        }
        // With neither a command nor a timer, the transition is automatic.
        transition.setCommand(attribute(element, "command"));
        transition.setTimer(attribute(element, "timer"));
        String condition = attribute(element, "condition");
        if (condition != null) {
            // An absent conditionParameter is passed to the condition as a null parameter.
            transition.setCondition(new ActionDefinition(condition, attribute(element, "conditionParameter")));
        }
        transition.setOtherwise("true".equals(attribute(element, "otherwise")));
        // Both attributes are comma-separated lists of actor names.
        transition.getAllowed().addAll(actors(attribute(element, "allow"), actors));
        transition.getRestricted().addAll(actors(attribute(element, "restrict"), actors));
        transition.setFork("true".equals(attribute(element, "fork")));
        String merge = attribute(element, "merge");
        if (merge != null) {
            transition.setMerge(TransitionDefinition.Merge.valueOf(merge));
        }
        return transition;
    }

    private static List<ActorDefinition> actors(String names, List<ActorDefinition> actors) {
        List<ActorDefinition> result = new ArrayList<>();
        if (names != null) {
            // Each piece is trimmed for the lookup, so "Manager, Author" yields "Manager" and
            // "Author". An empty piece such as the middle of "a,,b" matches no actor and throws.
            for (String name : names.split(",")) {
                ActorDefinition found = null;
                for (ActorDefinition actor : actors) {
                    if (actor.getName().equals(name.trim())) {
                        // There is no break, so with duplicate actor names the last one declared
                        // is used.
                        found = actor;
                    }
                }
                result.add(find(found, name));
            }
        }
        return result;
    }

    /**
     * One class for the scheme: each code element becomes a static method of its name. Actions
     * and conditions get processInstance, runtime and parameter; rules get identityId too.
     */
    private static CodeActions compile(Element root) {
        List<Element> codes = elements(root, "code");
        // With no code elements, nothing is compiled, and every code call on the result fails.
        if (codes.isEmpty()) {
            return new CodeActions(null);
        }
        StringBuilder body = new StringBuilder();
        for (Element code : codes) {
            String type = attribute(code, "type");
            // Type "Action" gives a void method and any other type, or none, gives a boolean one.
            // For example, name "IsBig" with type "Condition" becomes public static boolean
            // IsBig(ProcessInstance processInstance, WorkflowRuntime runtime, String parameter),
            // with the element's text as its body, unchanged.
            body.append("public static ").append("Action".equals(type) ? "void " : "boolean ")
                    .append(attribute(code, "name"))
                    .append("(ProcessInstance processInstance, WorkflowRuntime runtime, ")
                    .append("Rule".equals(type) ? "String identityId, " : "")
                    .append("String parameter) {\n").append(code.getTextContent()).append("\n}\n");
        }
        // List.of is immutable, so it is copied into an ArrayList before the scheme's imports are
        // appended.
        List<String> imports = new ArrayList<>(List.of(DEFAULT_IMPORTS));
        String schemeImports = attribute(root, "imports");
        if (schemeImports != null) {
            for (String schemeImport : schemeImports.split(",")) {
                imports.add(schemeImport.trim());
            }
        }
        ClassBodyEvaluator evaluator = new ClassBodyEvaluator();
        // The context class loader is the parent, so scheme code can use application classes
        // visible to that loader.
        evaluator.setParentClassLoader(Thread.currentThread().getContextClassLoader());
        evaluator.setDefaultImports(imports.toArray(new String[0]));
        try {
            evaluator.cook(body.toString());
        } catch (CompileException e) {
            throw new WorkflowException(e);
        }
        // CodeActions later finds the generated static methods on this class by name.
        return new CodeActions(evaluator.getClazz());
    }

    /**
     * A class by its full name, or a java.lang one by its simple name.
     */
    private static Class<?> type(String name) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // A name without a dot gets java.lang. in front: "Integer" becomes java.lang.Integer,
            // while "java.util.UUID" is used as is. A primitive name such as "int" is not found
            // and ends in a WorkflowException.
            return Class.forName(name.contains(".") ? name : "java.lang." + name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new WorkflowException(e);
        }
    }

    private static <T> T find(T found, String name) {
        if (found == null) {
            throw new WorkflowException("The scheme does not define " + name);
        }
        return found;
    }

    private static String attribute(Element element, String name) {
        // An absent attribute gives null, which the callers' null checks treat as "not given",
        // apart from one set to an empty value.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static List<Element> elements(Element parent, String tagName) {
        List<Element> result = new ArrayList<>();
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }
}
