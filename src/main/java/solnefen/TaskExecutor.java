/*
 * Runs tasks on one shared cached thread pool, which starts new threads as needed and reuses idle
 * ones.
 */
package solnefen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();
    public ExecutorService executor;

    public TaskExecutor() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        this.executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * submit wraps the task in a Future that is discarded, so any exception the task throws is not
     * reported.
     */
    public void execute(Runnable runnable) {
        executor.submit(runnable);
    }
}
