/*
 * Click handler for a pay action. It ignores clicks while the host is busy and checks the
 * requester's result. It then either resumes an unfinished task, or tracks a pay event and
 * performs the action for the page child at the current position.
 */
package app.payment;

import android.view.View;

import action.ActionHandler;
import result.Result;

public final class PayClickListener3 implements View.OnClickListener {
    public final ActionHandler host;

    public PayClickListener3(ActionHandler host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (ActionHandler.isBusy(this.host)) {
            return;
        }
        // prepare must run before fetch; a failed result shows its message and stops the click.
        ActionHandler.getRequester(this.host).prepare();
        Result.ResultValue outcome = ActionHandler.getRequester(this.host).fetch();
        if (!outcome.isSuccess()) {
            ActionHandler.showError(this.host, outcome.message);
            return;
        }
        // The first task takes priority over the second. Only when neither task is pending is the
        // event tracked and the action run, and that path calls fetch a second time to get the
        // message.
        if (ActionHandler.getFirstTask(this.host) != null && !ActionHandler.getFirstTask(this.host).isFinished()) {
            ActionHandler.handleFirstTask(this.host, ActionHandler.getFirstTask(this.host).getResult());
        } else if (ActionHandler.getSecondTask(this.host) != null && !ActionHandler.getSecondTask(this.host).isFinished()) {
            ActionHandler.handleSecondTask(this.host, ActionHandler.getSecondTask(this.host).getResult());
        } else {
            ActionHandler.getTracker(this.host).track(Strings.TrackEvents.instance.payEvent);
            ActionHandler.performAction(this.host,
                    ActionHandler.getPage(this.host).children.get(ActionHandler.getPosition(this.host).index),
                    ActionHandler.getRequester(this.host).fetch().message,
                    ActionHandler.getRequester(this.host).getToken());
        }
    }
}
