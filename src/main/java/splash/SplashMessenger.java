/*
 * Shows a message on an AlertScreen. Its command listener, shared by every call, switches the
 * display back to the main game screen when a command is chosen.
 */
package splash;

import app.ui.AlertScreen;
import app.ui.MenuItem;
import app.ui.Panel;
import app.ui.TermSink;
import com.tordetix.sanguo.SanguoMIDlet;

public class SplashMessenger{

	private static CallbackListener callback=(new SplashMessenger()). new CallbackListener();

	private class CallbackListener implements TermSink {
		@Override
		public void onCommand(final MenuItem ico, final Panel u) {
			u.getText();
			// 准备完毕之后进入游戏
			SanguoMIDlet.display.setCurrent(SanguoMIDlet.mainScreen);
		}
	};

	
	public static void sendMessage(final String msg) {	
		final AlertScreen ui = new AlertScreen("");
		ui.setMessage(msg);
		ui.setCommandListener(callback);
		SanguoMIDlet.display.setCurrent(ui);
	}

}
