/*
 * Checks that a MIDlet platformRequest with an http url starts the GWebview activity with the url
 * in its KEY_URL extra.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.tordetix.droid.GWebview;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformRequestTest {

	@Test
	public void aUrlOpensInTheGamesBrowser() {
		TestHost host = new TestHost();
		host.midlet.platformRequest("http://127.0.0.1/notice.html");
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(GWebview.class.getName(), started.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice.html", started.getStringExtra("KEY_URL"));
	}
}
