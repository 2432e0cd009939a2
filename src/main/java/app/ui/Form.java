/*
 * Builds the Android view for a form screen in one of two shapes, chosen at the first setup. If a
 * URL is set, it shows a WebView behind a loading message with a close-button overlay; otherwise
 * it shows a scrolling vertical list with the title, each item's view and a table of command
 * buttons. Button clicks, button-style text fields and special WebView links are all reported to
 * the screen's listener as commands. Items can be added or inserted before or after setup, and
 * after setup the views are updated in place.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordetix.droid.PipActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.MIDlet;

public class Form extends Screen {
	private ViewGroup root;
	private TextView messageView;
	private AbsoluteLayout overlay;
	private MIDlet display;
	private TableLayout buttonTable;
	private String url;
	private LinearLayout itemLayout;
	private TextView titleView;
	private String title;
	private WebView webView;
	private String loadingText;

	/**
	 * Form content items, kept apart from the command list that becomes the buttons.
	 */
	private List<Item> items2 = new ArrayList<Item>();

	public Form(String title) {
		this.title = title;
		this.titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		this.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		MIDlet.DEFAULT_TOOLKIT.styleText(this.titleView);
		this.titleView.setPadding(0, 0, 0, 5);
	}

	private void buildButtonTable() {
		this.display.getToolkit();
		this.buttonTable = new TableLayout(MIDlet.DEFAULT_ACTIVITY);
		this.buttonTable.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		this.buttonTable.setPadding(0, Font.createDefault().getHeight(), 0, 0);
		this.buttonTable.setStretchAllColumns(true);
		this.itemLayout.addView(this.buttonTable);
		int itemCount = this.items.size();
		int buttonsPerRow = 3;
		int length = itemCount / buttonsPerRow;
		if ((itemCount % buttonsPerRow) > 0) {
			length++;
		}
		TableRow[] rows = new TableRow[length];
		TableRow row = null;
		int n = 0;
		for (n = 0; n < itemCount; ++n) {
			final MenuItem item = this.items.elementAt(n);
			Button button = new Button(this.display.getActivity());
			button.setText(item.getLabel());
			MIDlet.DEFAULT_TOOLKIT.styleText(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean shouldExecute = true;

					// For this one title, the send command is suppressed when the first item's
					// text is null or empty; that first item must then be a TextField, or the cast
					// throws.
					if ("发送聊天".equals(Form.this.title))
					{
						if ("发送".equals(item.getLabel()))
						{
							TextField textField = (TextField)Form.this.items2.get(0); 
							if (textField.getString() == null || textField.getString().length() == 0)
							{
								shouldExecute = false; 
							}
						}
					}
					
					if (shouldExecute)
					{
						Form.this.listener.onCommand(item, Form.this);
					}
				}
			});
			if (n % buttonsPerRow == 0) {
				rows[0] = new TableRow(this.display.getActivity());
				row = rows[0];
				this.buttonTable.addView(row, new TableLayout.LayoutParams(-2, -2));
			}
			// For this title the back command gets two empty TextViews ahead of it in its row, and
			// they take the column slots before it.
			if ("发送聊天".equals(title) && "返回".equals(item.getLabel())) {
				row.addView(new TextView(this.display.getActivity()));
				row.addView(new TextView(this.display.getActivity()));
				row.addView(button);
			} else {
				row.addView(button);
			}
		}
	}

	@Override
	public View getView() {
		return this.root;
	}

	@Override
	public void setup(MIDlet activity) {
		// The view tree is built only once; later calls just refocus it, so setUrl after the first
		// setup has no effect.
		if (this.root != null) {
			this.root.requestFocus();
			return;
		}
		if (this.url != null) {
			this.root = new FrameLayout(MIDlet.DEFAULT_ACTIVITY);
			this.messageView = new TextView(MIDlet.DEFAULT_ACTIVITY);
			this.messageView.setGravity(Gravity.CENTER);
			this.messageView.setTextColor(-1);
			if (this.loadingText == null) {
				this.messageView.setText("Loading...");
			} else {
				this.messageView.setText(this.loadingText);
			}
			this.root.addView(this.messageView);
			this.overlay = new AbsoluteLayout(MIDlet.DEFAULT_ACTIVITY);
			this.root.addView(this.overlay);
			Button button = new Button(MIDlet.DEFAULT_ACTIVITY);
			button.setText("关闭");
			// The height scales with screen heights above 768 pixels, so 1536 gives 160, and is 80
			// otherwise; the button sits 2 pixels in from the top-right corner.
			int btnHeight = PipActivity.screenHeight > 768 ? (int) (PipActivity.screenHeight * 80 / 768.0F) : 80;
			int btnWidth = 160;
			button.setLayoutParams(new AbsoluteLayout.LayoutParams(
					btnWidth,
					btnHeight,
					PipActivity.screenWidth - btnWidth - 2,
					2));
			this.overlay.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Form.this.listener.onCommand(new MenuItem("返回", 1, 0), Form.this);
				}
			});
			this.webView = new WebView(MIDlet.DEFAULT_ACTIVITY);
			this.webView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.loadUrl(this.url);
			this.webView.setFocusable(true);
			this.webView.requestFocus();
			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Returning true for every URL keeps all navigation inside this WebView:
					// "pipcb:" links go to the listener as the label of a new command, the second
					// prefix is swallowed, and everything else is loaded here.
					if (url.startsWith("pipcb:")) {
						Form.this.listener.onCommand(new MenuItem(url, 5, 0),
								Form.this);
						return true;
					}
					if (url.startsWith("cmbnetpay://")) {// ignore cmbnetpay links
						return true;
					}
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Only the first finished load, while the loading message still fills the
					// frame, swaps that message for the WebView; the overlay is added last so it
					// stays on top.
					if (!Form.this.webView.isShown()) {
						Form.this.root.removeAllViews();
						Form.this.root.addView(Form.this.webView);
						Form.this.root.addView(Form.this.overlay);
						Form.this.root.forceLayout();
					}
				}
			});
		} else {
			this.root = new ScrollView(MIDlet.DEFAULT_ACTIVITY);
			this.root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			this.root.setBackgroundColor(-805306368);
			this.itemLayout = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
			this.itemLayout.setOrientation(LinearLayout.VERTICAL);
			this.itemLayout.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
			this.root.setFocusable(true);
			this.root.setFocusableInTouchMode(true);
			this.root.requestFocus();
			// display is set only on this branch, and addItem and insertItem use it to tell
			// whether item views already exist.
			this.display = activity;
			this.root.addView(this.itemLayout);
			this.titleView.setText(this.title);
			this.titleView.setTextColor(-1);
			this.itemLayout.addView(this.titleView);
			for (int i = 0; i < this.items2.size(); ++i) {
				Item item2 = this.items2.get(i);
				item2.attach(activity, this.itemLayout);
				View listener = item2.getListener();
				this.itemLayout.addView(listener);
				if (item2 instanceof TextField) {
					TextField textField = (TextField) item2;
					// Clicking a button-style field sends its text as a command; the text is read
					// once here, so later edits do not change that command's label.
					if (textField.isButtonStyle()) {
						final MenuItem menuItem = new MenuItem(textField.getTextView()
								.getText().toString(), 6, 0);
						textField.getTextView().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Form.this.listener.onCommand(menuItem,
												Form.this);
									}
								});
					}
				}
			}
			buildButtonTable();
		}
	}

	public int addItem(Item item) {
		if (item != null && this.display != null) {
			item.attach(this.display, this.itemLayout);
			// Inserting at the button table's index keeps new items above the buttons. The return
			// value is the item's index in items2; a null item is stored, but no view is added for
			// it.
			this.itemLayout.addView(item.getListener(), this.itemLayout.indexOfChild(this.buttonTable));
		}
		items2.add(item);
		return this.items2.size() - 1;
	}
	
	public Item getItem(int index) {
		return this.items2.get(index);
	}
	
	public void insertItem(int n, Item item) {
		int n2 = this.items2.size();
		if (n < 0 || n > n2) {
			throw new IndexOutOfBoundsException(
					"item number is outside range of Form");
		}
		// After setup the whole list is rebuilt: the title, then every item's existing view in the
		// new order, then a fresh button table; only the new item has attach called. Example:
		// items A, B with X inserted at 1 become A, X, B.
		if (item != null && this.display != null) {
			this.itemLayout.removeAllViews();
			this.itemLayout.addView(this.titleView);
			List<Item> list = new ArrayList<Item>();
			list.addAll(this.items2.subList(0, n));
			list.add(item);
			item.attach(this.display, this.itemLayout);
			list.addAll(this.items2.subList(n, n2));
			this.items2 = list;
			n2 = this.items2.size();
			for (int i = 0; i < n2; ++i) {
				this.itemLayout.addView(this.items2.get(i).getListener());
			}
			this.buildButtonTable();
		}
		// Before setup only the list changes; a null item is ignored either way.
		if (item != null && this.display == null) {
			List<Item> list = new ArrayList<Item>();
			list.addAll(this.items2.subList(0, n));
			list.add(item);
			list.addAll(this.items2.subList(n, n2));
			this.items2 = list;
		}
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
