/*
 * Statuses a store reports; the runtime sets Initialized, Idled and Finalized.
 */
package galmetro.workflow.core.persistence;

public enum ProcessStatus {
    NotFound,
    Initialized,
    Idled,
    Finalized
}
