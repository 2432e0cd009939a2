package app.control;

/**
 * Stand-in for the card-pay plugin's navigation controller (the plugin can't be had): it holds the
 * task that is running, if any.
 */
public class Result {
    public Task task;

    public interface Task {
        boolean isRunning();

        void cancel();
    }

    public static Task getTask(Result controller) {
        return controller.task;
    }
}
