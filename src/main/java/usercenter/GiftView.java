/*
 * Loads the game's activities once, shortly after construction, and shows them in a list or the
 * empty image. The request carries only the app key, and results are posted to a main-looper
 * handler before any view changes.
 */
package usercenter;

import android.app.Activity;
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

import api.model.ActivityListResponse;

import app.payment.GameAdapter;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;

import solnefen.PayConfig;

/**
 * The activities page of the user-centre window (WindowActivity's page 1): the game's activities, or the
 * no-data image.
 */
public class GiftView extends FrameLayout {

	private MyListView listview;
	private GameAdapter adapter;
	private Handler handler = null;
	private ImageView emptyImage;

	public GiftView(Context context) {
		super(context);
		handler = new Handler(context.getMainLooper());
		final FrameLayout view = (FrameLayout) View.inflate(context,
				ResourceUtil.getLayoutId("layout_activity"), this);
		listview = (MyListView) view.findViewById(ResourceUtil.getViewId("lv_game_gift"));
		emptyImage = (ImageView) view.findViewById(ResourceUtil.getViewId("nodataIv"));
		listview.setVerticalScrollBarEnabled(false);

		// The first load waits 600 ms; new Handler() uses the looper of the constructing thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 600);
	}

	public void getData() {
		final String[] paramsNames = new String[] {"appkey"};
		final String[] paramsValues = new String[] {"" + PayConfig.appId};
		AccountLoaderFactory.getAccountLoader().request(getContext(), ServerConfig.apiHost + "/user/game/activitylist",
				paramsNames, paramsValues, new ResponseCallback() {

			// Errors are ignored, and the views stay as they were.
			@Override
			public void onResponseError(Object ret) {
			}

			@Override
			public void onResponse(Object ret) {
				final String response = (String) ret;
				if (TextUtils.isEmpty(response)) {
					// An empty body is ignored the same way.
					return;
				}
				try {
					final ActivityListResponse activities = new Gson().fromJson(response, ActivityListResponse.class);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Needs status 1 and a non-empty list; anything else shows the empty
							// image.
							if (activities.xsta == 1 && null != activities.getData() && activities.getData().size() > 0) {
								listview.setVisibility(View.VISIBLE);
								emptyImage.setVisibility(View.GONE);
								// The adapter takes an Activity, so this view must be created with
								// one, or the cast throws.
								adapter = new GameAdapter((Activity) getContext());
								listview.setAdapter(adapter);
								adapter.setItems(activities.getData());
							} else {
								listview.setVisibility(View.GONE);
								emptyImage.setVisibility(View.VISIBLE);
							}
						}
					});
				} catch (JsonSyntaxException e) {
					// Malformed JSON is only logged.
					e.printStackTrace();
				}
			}
		});
	}
}
