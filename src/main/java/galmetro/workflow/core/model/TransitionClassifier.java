/*
 * The direction of a transition; NotSpecified is the default when a scheme gives no classifier.
 */
package galmetro.workflow.core.model;

public enum TransitionClassifier {
    NotSpecified,
    Direct,
    Reverse
}
