/*
 * Drives the pay dialogs under Robolectric. A wait dialog shown under id 7 stays up when
 * dismissIfShown gets another id and closes only for 7. A button dialog's confirm button runs the
 * given listener, which here dismisses the dialog and leaves the dialog field null.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mmy.sanguo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayStatisticsTest {
	@Test
	public void waitAndButtonDialogsShowAndDismiss() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayStatistics pay = PayStatistics.getInstance();
		pay.showWaitDialog(activity, 7, true, "paying");
		// Captured right after the show call, because the field holds whichever dialog was shown
		// last and the later checks must still refer to this one.
		Dialog wait = pay.dialog;
		assertTrue(wait.isShowing());
		assertEquals("paying", ((TextView) wait.findViewById(R.id.payeco_loading_text)).getText().toString());
		// A different id (8) leaves the dialog showing; only the id it was shown with (7) closes
		// it.
		pay.dismissIfShown(8);
		assertTrue(wait.isShowing());
		pay.dismissIfShown(7);
		assertFalse(wait.isShowing());

		// An array is used so the anonymous listener can set the flag, since a captured local must
		// be effectively final.
		final boolean[] clicked = { false };
		pay.showButtonDialog(activity, 9, false, "paid", new View.OnClickListener() {
			public void onClick(View v) { clicked[0] = true; pay.dismiss(); }
		});
		Dialog confirm = pay.dialog;
		assertTrue(confirm.isShowing());
		// The confirm button is taken as the third child of the dialog's LinearLayout, so this
		// breaks if the layout's child order changes.
		Button ok = (Button) ((LinearLayout) pay.view).getChildAt(2);
		assertEquals(activity.getString(R.string.payeco_tip_ensure), ok.getText().toString());
		ok.performClick();
		// Runs pending main-looper work so that the dismissal started by the click has taken
		// effect before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(clicked[0]);
		assertFalse(confirm.isShowing());
		assertNull(pay.dialog);
	}
}
