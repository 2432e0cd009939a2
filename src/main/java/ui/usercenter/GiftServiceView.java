/*
 * Shows a list of game service entries fetched from the server, or an empty-state image when there
 * are none. The constructor inflates the layout into this frame and schedules getData 600 ms
 * later. getData sends the app id to the server and, on a success code, hands the parsed list to a
 * new GiftAdapter. Every view change is posted through a handler bound to the main looper, so the
 * list and the image are only touched on the UI thread.
 */
package ui.usercenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelvodex.paymentuserinfo.ui.MyListView;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import api.model.AreaListResponse;

import app.payment.GiftAdapter;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;

import solnefen.PayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftServiceView extends FrameLayout {

	private MyListView listview;
	private GiftAdapter adapter;
	/**
	 * Built on the context's main looper in the constructor; getData's response callback posts all
	 * of its view updates here.
	 */
	private Handler handler = null;
	private ImageView emptyImage;
	
	public GiftServiceView(Context context) {
		super(context);
		handler = new MainHandler(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as root attaches layout_openservice directly to this frame, so the
		// lookups below search its children.
		final FrameLayout view = (FrameLayout) View.inflate(context,
				ResourceUtil.getLayoutId("layout_openservice"), this);
		
		listview = (MyListView) view.findViewById(ResourceUtil.getViewId("lv_game_gift"));
		emptyImage = (ImageView) view.findViewById(ResourceUtil.getViewId("nodataIv"));
		listview.setVerticalScrollBarEnabled(false);
		
		// A Handler built with no looper binds to the constructing thread; the first load runs 600
		// ms after construction.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}, 600);
	}

	public void getData(){
		// Names and values are parallel arrays: index 0 pairs "appkey" with the app id as text.
		final String[] paramsNames = new String[] {
				"appkey"
		};
		String m    = ServerConfig.apiHost   + "/user/game/startservice";
		final String[] paramsValues = new String[] {
				""+PayConfig.appId
		};
		AccountLoaderFactory.getAccountLoader().request(getContext(), m, paramsNames, paramsValues, new ResponseCallback() {
			
			@Override
			public void onResponseError(Object ret) {
			}
			@Override
			public void onResponse(Object ret) {
				final String response = (String) ret;
				// An empty response, like a JSONException below, leaves the list and image as they
				// were.
				if (!TextUtils.isEmpty(response)) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// A missing "xsta" key throws JSONException. Only 1 fills the list; any
						// other code shows the empty image.
						int xsta = json.getInt("xsta");
						switch (xsta) {
						case 1:
							final AreaListResponse areaListResponse = new Gson().fromJson(response, AreaListResponse.class);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// A null or zero-size data list is shown the same way as a
									// failure code.
									if(null!=areaListResponse.getData()&&areaListResponse.getData().size()>0){
										listview.setVisibility(View.VISIBLE);
										emptyImage.setVisibility(View.GONE);
										adapter = new GiftAdapter(getContext());
										listview.setAdapter(adapter);
										adapter.setData(areaListResponse.getData());
									}else{
										listview.setVisibility(View.GONE);
										emptyImage.setVisibility(View.VISIBLE);
									}
								}
							});
							break;
						default:
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									listview.setVisibility(View.GONE);
									emptyImage.setVisibility(View.VISIBLE);
								}
							});
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	private class MainHandler extends Handler {
		public MainHandler(final Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			super.handleMessage(msg);
		}
	}
}
