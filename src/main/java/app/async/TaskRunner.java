/*
 * Starts a job and reports its outcome to a callback.
 */
package app.async;

public interface TaskRunner {
    void run(JobProvider job,ResultCallback callback);
}
