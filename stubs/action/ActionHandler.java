package action;

import java.util.ArrayList;

import app.payment.PayInfo;
import page.Tracker;
import result.Result;

/**
 * Stand-in for the card-pay plugin's action page (the plugin can't be had). It holds the requester,
 * tasks, page data and selection that a test gives it, and keeps the actions performed and the
 * errors shown.
 */
public class ActionHandler {
    public final Tracker tracker = new Tracker();
    public final State state = new State();
    public final Position position = new Position();
    public PayInfo page = new PayInfo();
    public Requester requester;
    public Task firstTask;
    public Task secondTask;
    public boolean busy;
    public String error;
    public Object handledResult;
    public final ArrayList<Object> performed = new ArrayList<Object>();

    public static class State {
        public final Selection selection = new Selection();

        public Selection getSelection() {
            return selection;
        }
    }

    public static class Selection {
        public Object value;
    }

    public static class Position {
        public int index;
    }

    public interface Requester {
        void prepare();

        Result.ResultValue fetch();

        String getToken();
    }

    public interface Task {
        boolean isFinished();

        Object getResult();
    }

    public static void prepareAction(ActionHandler handler) {
    }

    public static Tracker getTracker(ActionHandler handler) {
        return handler.tracker;
    }

    public static State getState(ActionHandler handler) {
        return handler.state;
    }

    public static void performAction(ActionHandler handler, Object action) {
        handler.performed.add(action);
    }

    public static void performAction(ActionHandler handler, Object action, String message, String token) {
        handler.performed.add(action);
        handler.performed.add(message);
        handler.performed.add(token);
    }

    public static boolean isBusy(ActionHandler handler) {
        return handler.busy;
    }

    public static Requester getRequester(ActionHandler handler) {
        return handler.requester;
    }

    public static void showError(ActionHandler handler, String message) {
        handler.error = message;
    }

    public static Task getFirstTask(ActionHandler handler) {
        return handler.firstTask;
    }

    public static Task getSecondTask(ActionHandler handler) {
        return handler.secondTask;
    }

    public static void handleFirstTask(ActionHandler handler, Object result) {
        handler.handledResult = result;
    }

    public static void handleSecondTask(ActionHandler handler, Object result) {
        handler.handledResult = result;
    }

    public static PayInfo getPage(ActionHandler handler) {
        return handler.page;
    }

    public static Position getPosition(ActionHandler handler) {
        return handler.position;
    }
}
