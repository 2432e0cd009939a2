package splash;

import com.tordetix.sanguo.GameMain;

import widget.Command;
import widget.Component;
import widget.FormListener;
import widget.MessageBox;

public class SplashMessenger{

	/**
	 * A static inner-class listener needs an enclosing instance, so a throwaway SplashMessenger is
	 * created once to hold it.
	 */
	private static CallbackListener callback=(new SplashMessenger()). new CallbackListener();

	private class CallbackListener implements FormListener {
		@Override
		public void onAction(final Component u, final Command ico) {
			// The return value is ignored; any button on the box goes straight to the main screen.
			u.getText();
			// 准备完毕之后进入游戏
			GameMain.display.show(GameMain.mainScreen);
		}
	};

	
	public static void sendMessage(final String msg) {	
		// The box is built with an empty title, and the message text is set on the next line.
		final MessageBox ui = new MessageBox("");
		ui.setMessage(msg);
		ui.setListener(callback);
		GameMain.display.show(ui);
	}

}
