/*
 * Click handler that prepares the owning ActionHandler, records a click event with its tracker,
 * then performs the action for the currently selected value.
 */
package app.payment;

import android.view.View;

import action.ActionHandler;

public final class ActionClickListener5 implements android.view.View.OnClickListener
{
	public final ActionHandler owner;

	public ActionClickListener5(ActionHandler handler)
	{
		owner = handler;
	}

	@Override
	public final void onClick(View view)
	{
		ActionHandler.prepareAction(owner);
		ActionHandler.getTracker(owner).track(Strings.TrackEvents.ACTION_CLICK);
		ActionHandler.performAction(owner, ActionHandler.getState(owner).getSelection().value);
	}
}
