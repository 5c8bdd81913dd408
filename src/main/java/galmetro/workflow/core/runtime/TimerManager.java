package galmetro.workflow.core.runtime;

import java.util.Date;

/**
 * Fires the due timers of the store on a background thread, waiting for the next one in between.
 */
public class TimerManager {
    private static final long MAX_WAIT_MILLIS = 5000L;
    private final Object lock = new Object();

    /**
     * Clears the ignore flags left behind by a runtime that stopped, then starts the thread.
     */
    void start(final WorkflowRuntime runtime) {
        runtime.getPersistenceProvider().clearTimersIgnore();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                work(runtime);
            }
        }, "WorkflowTimerManager-" + runtime.getId());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Wakes the thread to look again for the next timer.
     */
    public void refresh() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void work(WorkflowRuntime runtime) {
        while (true) {
            long wait = MAX_WAIT_MILLIS;
            try {
                for (TimerToExecute timer : runtime.getPersistenceProvider().getTimersToExecute()) {
                    try {
                        runtime.executeTimer(timer);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                Date next = runtime.getPersistenceProvider().getCloseExecutionDateTime();
                if (next != null) {
                    wait = Math.min(wait, next.getTime() - System.currentTimeMillis());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (wait > 0) {
                synchronized (lock) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
