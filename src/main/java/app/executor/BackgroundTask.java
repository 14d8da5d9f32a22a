package app.executor;

import java.util.concurrent.ExecutorService;

/**
 * Base class for tasks that run on a cached thread pool.
 */
public abstract class BackgroundTask implements Runnable {

    private ExecutorService executor = null;

    // Used to specify thread names in a thread pool
    private String threadName = null;

    /**
     * This runs before any subclass field initializers, so the executor exists before subclass
     * state does.
     */
    public BackgroundTask() {
        initExecutor();
    }

    private void initExecutor() {
        executor = ExecutorBuilder.createCached().setThreadName(threadName).getExecutor();
    }

    // Executes the task
    public void executeTask() {
        executor.execute(this);
    }
}
