/*
 * Shows an AlertScreen through Display2 over a TestHost and checks that its title and text are on
 * screen. It also checks that clicking each button hands that button's MenuItem to the command
 * listener, in click order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mmy.sanguo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertScreenTest {
	@Test
	public void showsTitleAndTextAndHandsEachButtonsCommandToTheListener() {
		TestHost host = new TestHost();
		String ok = host.activity.getString(R.string.str_ok), cancel = host.activity.getString(R.string.str_cancel);
		AlertScreen alert = new AlertScreen(host.activity.getString(R.string.str_end), host.activity.getString(R.string.str_tip), null, AlertKind.DEFAULT);
		final List<String> chosen = new ArrayList<String>();
		alert.setCommandListener(new TermSink() {
			public void onCommand(MenuItem command, Panel screen) { chosen.add(command.getLabel()); }
		});
		alert.addCommand(new MenuItem(ok, 6, 0));
		alert.addCommand(new MenuItem(cancel, 2, 0));
		Display2.getDisplay(host.midlet).setCurrent(alert);

		assertEquals(alert, Display2.getDisplay(host.midlet).getCurrent());
		assertTrue(alert.isShown());
		View root = alert.getView();
		assertNotNull(TestHost.find(root, host.activity.getString(R.string.str_end)));
		assertNotNull(TestHost.find(root, host.activity.getString(R.string.str_tip)));
		// Buttons are found by their label text, so each label must appear only once on the
		// screen.
		TestHost.find(root, ok).performClick();
		TestHost.find(root, cancel).performClick();
		assertEquals(List.of(ok, cancel), chosen);
	}
}
