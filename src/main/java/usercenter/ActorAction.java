/*
 * Loads the user's gift bags for the game, shows them in a list or the empty image, and handles
 * the row buttons. Network callbacks post to a main-looper handler before touching views. A claim
 * request is followed by a code dialog and a fresh getData, so the bag's new state shows up.
 */
package usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvodex.paymentuserinfo.ui.MyListView;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import api.model.CodeResponse;
import api.model.GiftBagListResponse;

import app.payment.DialogFactory;
import app.payment.GiftBagAdapter;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;

import solnefen.PayConfig;

import ui.GifBagDialog;

import java.util.List;

/**
 * The gift-bag page of the user-centre window (WindowActivity's page 0, reloaded on each resume): the
 * current user's bags of the game, or the no-data image. A row opens GiftBagDetailsActivity (the adapter
 * does that); 领取 claims the bag as GiftBagDetailsActivity does and shows its code, 已领取 shows the code
 * again.
 */
public class ActorAction extends FrameLayout implements GiftBagAdapter.GiftBagActionListener {

	private MyListView listview;
	private GiftBagAdapter adapter;
	private Handler handler = null;
	private ImageView emptyImage;
	public GifBagDialog codeDialog;
	private Dialog dialog;

	public ActorAction(Context context) {
		super(context);
		// Bound to the main looper so that posts from network callbacks update views on the main
		// thread.
		handler = new Handler(context.getMainLooper());
		// Inflates into this frame, so the view returned is this one.
		final FrameLayout view = (FrameLayout) View.inflate(context,
				ResourceUtil.getLayoutId("layout_giftbag"), this);
		listview = (MyListView) view.findViewById(ResourceUtil.getViewId("lv_game_gift"));
		emptyImage = (ImageView) view.findViewById(ResourceUtil.getViewId("nodataIv"));
		listview.setVerticalScrollBarEnabled(false);
	}

	public void getData() {
		final String[] paramsNames = new String[] {"appkey", "uid"};
		final String[] paramsValues = new String[] {"" + PayConfig.appId, "" + PayConfig.currentUser.getUid()};
		AccountLoaderFactory.getAccountLoader().request(getContext(), ServerConfig.apiHost + "/user/game/giftbaglist",
				paramsNames, paramsValues, new ResponseCallback() {

			// Errors are ignored, and the page keeps what it showed.
			@Override
			public void onResponseError(Object ret) {
			}

			@Override
			public void onResponse(Object ret) {
				final String response = (String) ret;
				if (TextUtils.isEmpty(response)) {
					return;
				}
				try {
					final GiftBagListResponse bags = new Gson().fromJson(response, GiftBagListResponse.class);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Any status other than 1 shows the empty image.
							showBags(bags.xsta == 1 ? bags.getList() : null);
						}
					});
				} catch (JsonSyntaxException e) {
					// Malformed JSON is only logged, which leaves the page unchanged.
					e.printStackTrace();
				}
			}
		});
	}

	private void showBags(List<GiftBagListResponse.GiftBagItem> items) {
		if (null != items && items.size() > 0) {
			listview.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			// A fresh adapter is made for each load and registered with this view, so row buttons
			// reach onClaim and onClaimDetail.
			adapter = new GiftBagAdapter(getContext());
			adapter.setActionListener(this);
			listview.setAdapter(adapter);
			adapter.setItems(items);
		} else {
			listview.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	/** A claimed bag's button: its code again, as the details screen shows it. */
	@Override
	public void onClaim(String giftBagCode) {
		showCode("您已领取过礼包码", giftBagCode, 1);
	}

	/** An unclaimed bag's button: the claim that GiftBagDetailsActivity.receiveGift sends, then a reload. */
	@Override
	public void onClaimDetail(String giftBagId, String gbcodeid, String appid) {
		String[] keys = {"appkey", "uid", "gbid", "gbcodeid"};
		String[] values = {PayConfig.appId + "", PayConfig.currentUser.getUid() + "", giftBagId, gbcodeid};
		// Posts to ServerConfig.baseUrl, while the list comes from ServerConfig.apiHost.
		AccountLoaderFactory.getAccountLoader().request(getContext(), ServerConfig.baseUrl + "/user/game/amountreport",
				keys, values, new ResponseCallback() {

			@Override
			public void onResponse(Object o) {
				String body = (String) o;
				if (TextUtils.isEmpty(body)) {
					return;
				}
				final CodeResponse reply = new Gson().fromJson(body, CodeResponse.class);
				// A null parse result ends the claim without showing a dialog.
				if (reply == null) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Status 1 shows the returned code in copy mode; otherwise the message
						// shows with an empty code in mode 0.
						boolean claimed = reply.getXsta() == 1;
						showCode(reply.getMessage(), claimed ? reply.getDataCode() : "", claimed ? 1 : 0);
						// Reloads the list after each claim attempt, whether it succeeded or not.
						getData();
					}
				});
			}

			@Override
			public void onResponseError(Object o) {
			}
		});
	}

	/** Mode 1 lets the dialog's button copy the code. */
	private void showCode(String title, String code, int mode) {
		codeDialog = new GifBagDialog(getContext(), title, code, mode);
		codeDialog.setOnClick(new GifBagDialog.ClickListener() {
			@Override
			public void onConfirm() {
				// Closes whatever dialog the field holds when confirm is pressed, which is the one
				// shown last.
				dialog.dismiss();
			}
		});
		// Drops a still-open earlier dialog, so at most one code dialog is up.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogFactory.create(getContext(), codeDialog);
		dialog.show();
	}
}
