/*
 * Shows Form screens through Display2 over a TestHost and records every command label the listener
 * receives. One test covers items, commands and item changes after the form is shown, and that
 * chat refuses to send an empty text. The other covers the web form, whose link handler turns
 * pipcb links into commands.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.ui.choice.CheckBoxList;
import app.ui.choice.RadioChoice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
	private final TestHost host = new TestHost();
	private final List<String> chosen = new ArrayList<String>();

	/**
	 * Idling the main looper lets posted work finish before views are searched.
	 */
	private Form show(Form form) {
		form.setCommandListener(new TermSink() {
			public void onCommand(MenuItem command, Panel screen) { chosen.add(command.getLabel()); }
		});
		Display2.getDisplay(host.midlet).setCurrent(form);
		ShadowLooper.idleMainLooper();
		return form;
	}

	@Test
	public void showsItemsAndCommandsAndChatRefusesToSendAnEmptyText() {
		Form form = new Form("发送聊天");
		TextField text = new TextField("内容", "", 20, 0);
		form.addItem(text);
		form.addItem(new StringItem("名字", "关羽"));
		form.addItem(new CheckBoxList("选项", new String[] { "自动" }, null));
		form.addItem(new RadioChoice("频道", new String[] { "世界", "队伍" }, null));
		form.addCommand(new MenuItem("发送", 6, 0));
		form.addCommand(new MenuItem("返回", 1, 0));
		View root = show(form).getView();
		assertNotNull(TestHost.find(root, "关羽"));
		assertTrue(TestHost.find(root, "自动") instanceof CheckBox);
		assertTrue(TestHost.find(root, "队伍") instanceof RadioButton);

		// While the text field is empty, send is not passed on, so chosen stays empty until text
		// is set.
		TestHost.find(root, "发送").performClick();
		assertEquals(List.of(), chosen);
		text.getTextView().setText("你好");
		TestHost.find(root, "发送").performClick();
		TestHost.find(root, "返回").performClick();
		assertEquals(List.of("发送", "返回"), chosen);

		// Items added or inserted after the form is shown must still appear in the live view.
		form.addItem(new StringItem("等级", "5"));
		form.insertItem(0, new StringItem("官职", "将军"));
		assertNotNull(TestHost.find(root, "5"));
		assertNotNull(TestHost.find(root, "将军"));
		assertNotNull(TestHost.find(root, "发送聊天"));
	}

	@Test
	public void webFormTurnsPipcbLinksIntoCommandsAndIgnoresCmbnetpay() throws Exception {
		Form form = new Form("充值");
		form.setUrl("http://127.0.0.1/pay");
		show(form);
		// webView is private, so it is read by reflection to reach the client the form installed.
		Field field = Form.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView web = (WebView) field.get(form);
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// Both schemes are caught, but only the pipcb link becomes a command; cmbnetpay adds none
		// to chosen.
		assertTrue(client.shouldOverrideUrlLoading(web, "pipcb:paid?order=7"));
		assertTrue(client.shouldOverrideUrlLoading(web, "cmbnetpay://pay"));
		// The 关闭 button is passed on as the 返回 command.
		TestHost.find(form.getView(), "关闭").performClick();
		assertEquals(List.of("pipcb:paid?order=7", "返回"), chosen);
	}
}
