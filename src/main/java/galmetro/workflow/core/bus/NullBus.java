package galmetro.workflow.core.bus;

/**
 * Runs the runtime's work at once, on the caller's thread.
 */
public class NullBus {

    public void queue(Runnable work) {
        work.run();
    }
}
