package app.payment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared cached thread pool for background work.
 */
public class TaskExecutor {

    /**
     * Shared instance.
     */
    public static final TaskExecutor instance = new TaskExecutor();

    /**
     * The underlying cached thread pool.
     */
    public ExecutorService executor;

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no fixed upper limit.
     */
    public TaskExecutor() {
        Runtime.getRuntime().availableProcessors();
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * Returns the shared instance.
     */
    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Submits the runnable to the underlying thread pool.
     */
    public void execute(Runnable runnable) {
        // submit wraps the runnable in a Future that is dropped, so an exception it throws is held
        // there and never reported.
        executor.submit(runnable);
    }
}
