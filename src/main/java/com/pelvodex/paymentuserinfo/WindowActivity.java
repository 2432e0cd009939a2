/*
 * Shows the user-center window. onCreate inflates the layout, and initViews binds the views, fills
 * in the user name and avatar, adds three pages to a ScrollLayout and wires the click handlers.
 * updateOrientation then sizes the content panel for the current orientation. Tab clicks and the
 * ScrollLayout's screen-change callback both go through switchTab, which keeps the four tab
 * headers and the pages in step. The logout icon sends a request through the account service with
 * a LogoutCallback, whose tasks dismiss the dialog and, on success, clear PayConfig.currentUser
 * and close this activity.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentmain.ui.usercenter.MMYBaseActivity;
import com.pelvodex.paymentmain.view.RoundImageView;
import com.pelvodex.paymentpay.ui.ScrollLayout;

import app.payment.BitmapUtils;
import app.payment.FloatWindow;
import app.payment.LoadingDialog2;
import app.payment.ResourceUtil;
import app.payment.TaskExecutor;

import account.AccountServiceFactory;

import app.model2.UserInfo;

import solnefen.PayConfig;
import solnefen.PayLogger;

import usercenter.ActorAction;
import usercenter.GiftView;

import ui.usercenter.GiftServiceView;

public class WindowActivity extends MMYBaseActivity implements ScrollLayout.OnScreenChangeListener,View.OnTouchListener{
	public RoundImageView avatarImage;
	public RelativeLayout rootLayout,topLayout;
	public RelativeLayout contentLayout;
	public RelativeLayout.LayoutParams contentLayoutParams;
	public ImageView verticalImage,horizontalImage,logoutIcon,settingIcon,giftbagIcon,activityIcon,openServiceIcon,introductionIcon;
	public LinearLayout activityLayout,giftbagLayout,openServiceLayout,introductionLayout;
	public TextView nameText,giftbagText,activityText,openServiceText,introductionText;
	public boolean tabClicked;
	/**
	 * Static, so every instance shares it; it starts true, and only updateOrientation changes it,
	 * and only when the orientation is landscape or portrait.
	 */
	public static boolean isLandscape = true;
	/**
	 * The first page; onResume calls its getData on each return to the activity.
	 */
	public ActorAction giftBagPage;
	/**
	 * Holds the pages; switchTab compares its current screen with the tab index.
	 */
	public ScrollLayout scrollLayout = null;
	public View backgroundView;
	
	/**
	 * Called by LogoutSuccessTask after a successful logout.
	 */
	public void closeWindow() {
		finish();
	}

	/**
	 *初始化布局
	 */
	public final void initViews() {
		
		 // Every lookup comes first because loadUserName, initScrollPages and setClickListeners
		 // dereference these fields; findViewById returns null for an id not in the layout, which
		 // would fail there.
		 contentLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("relate"));
		rootLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("relativelayout"));
		topLayout = (RelativeLayout)findViewById(ResourceUtil.getViewId("top_relate"));
		verticalImage = (ImageView) findViewById(ResourceUtil.getViewId("img_vertical"));
		horizontalImage = (ImageView) findViewById(ResourceUtil.getViewId("img_transverse"));
		// Kept as a field so updateOrientation can edit this same params object and set it again.
		contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		giftbagLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("giftbagLinear"));
		activityLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("activityLinear"));
		openServiceLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("openserviceLinear"));
		introductionLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("introductionLinear"));
		giftbagText = (TextView) findViewById(ResourceUtil.getViewId("tv_giftbag"));
		activityText = (TextView) findViewById(ResourceUtil.getViewId("tv_activity"));
		openServiceText = (TextView) findViewById(ResourceUtil.getViewId("tv_openservice"));
		introductionText = (TextView) findViewById(ResourceUtil.getViewId("tv_Introduction"));
		nameText = (TextView) findViewById(ResourceUtil.getViewId("nameTv"));
		giftbagIcon = (ImageView) findViewById(ResourceUtil.getViewId("giftbagIv"));
		activityIcon = (ImageView) findViewById(ResourceUtil.getViewId("activitybagIv"));
		openServiceIcon = (ImageView) findViewById(ResourceUtil.getViewId("openserviceIv"));
		introductionIcon = (ImageView) findViewById(ResourceUtil.getViewId("introductionIv"));
		avatarImage = (RoundImageView) findViewById(ResourceUtil.getViewId("ivHead"));
		scrollLayout = (ScrollLayout) findViewById(ResourceUtil.getViewId("sl_usercenter"));
		backgroundView = findViewById(ResourceUtil.getViewId("view"));
		logoutIcon = (ImageView) findViewById(ResourceUtil.getViewId("loginOutIv"));
		settingIcon = (ImageView) findViewById(ResourceUtil.getViewId("setingIv"));
		
		loadUserName();
		// bindScrollListeners runs at the end of this call, after the pages have been added.
		initScrollPages();

		setClickListeners();
	}

	public final void loadUserName() {
		try{
			// A null PayConfig.currentUser (for example after logout) throws here; the catch logs
			// it and the avatar load still runs.
			nameText.setText((PayConfig.currentUser).getName());
		}catch(Exception e){
			PayLogger.getInstance().error("UsercenterLayout", e);
		}
		loadAvatar();
	}
		

	/**
	 * Pages are added in tab order at child positions 0, 1 and 2. switchTab pairs these with the
	 * giftbag, activity and open-service headers.
	 */
	public final void initScrollPages() {
		giftBagPage = new ActorAction(this);
		scrollLayout.addView(giftBagPage);
		View	view_gift = new GiftView(this);
		scrollLayout.addView(view_gift);
		View view_father = new GiftServiceView(this);
		scrollLayout.addView(view_father);
		bindScrollListeners();
	}

	/**
	 * Loads the avatar on a TaskExecutor thread so the fetch stays off the main thread. It then
	 * posts the rounded bitmap back to the main looper, because views may only be changed there.
	 */
	public final void loadAvatar(){
		
        Runnable dr=new Runnable(){     
        @Override
        public void run() {
					try {
						// A null current user throws here and is only logged by the catch; the URL
						// is the stored avatar address with "&type=sdk" appended.
						String url = PayConfig.currentUser.getAvator() + "&type=sdk";
						final Bitmap avatar = BitmapUtils.getInstance().loadAvatar(url);
						// A null bitmap leaves the avatar view unchanged.
						if (avatar != null) {
							new Handler(WindowActivity.this.getMainLooper()).post(new Runnable() {
								public void run() {
									Bitmap avatarRound = BitmapUtils.roundBitmap(avatar, 90.0F);
									getAvatarImage(WindowActivity.this).setImageBitmap(avatarRound);
								}
							});
						}
					} catch (Exception e) {
						PayLogger.getInstance().error("UsercenterLayout", e);
					}
				}
        };
			    
        TaskExecutor.getInstance().execute(dr);
    
	}

	/**
	 * 添加滚动的方法
	 */
	public final void bindScrollListeners() {
		// This activity receives both the screen changes and the raw touches of the ScrollLayout.
		scrollLayout.setOnScreenChangeListener(this);
		scrollLayout.setOnTouchListener(this);
	}

	@Override
	public void onScreenChange(int whichScreen, int previousScreen, Boolean passively, int speed) {
		// A swipe reports the new screen; the snap inside switchTab is skipped whenever
		// getCurScreen already returns that index.
		switchTab(whichScreen);
	}
	
	/**
	 * The no-argument Handler uses the calling thread's looper, so the update runs after the
	 * current click or scroll event has been handled. The callers here are UI callbacks.
	 */
	public void switchTab(final int which) {
            new Handler().post(new Runnable() {
						public void run() {
							// Snaps only when the layout is not already on that screen, so a
							// swipe-driven call does not start another scroll.
							if (which != scrollLayout.getCurScreen()) {
									scrollLayout.snapToScreen(which);
							}

							
							// Each case colours the chosen header "#99CC33" and shows its icon,
							// and dims the others to "#B4B6C4" with their icons hidden. Example:
							// which = 1 highlights the activity header, then break leads to the
							// introduction reset below.
							switch (which) {
								case 0:
									getGiftbagText(WindowActivity.this).setTextColor(Color.parseColor("#99CC33"));
									getGiftbagIcon(WindowActivity.this).setVisibility(View.VISIBLE);
									getActivityText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getActivityIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getOpenServiceText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getOpenServiceIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									break;
								case 1:
									getGiftbagText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getGiftbagIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getActivityText(WindowActivity.this).setTextColor(Color.parseColor("#99CC33"));
									getActivityIcon(WindowActivity.this).setVisibility(View.VISIBLE);
									getOpenServiceText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getOpenServiceIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
								
									break;
								case 2:
									getGiftbagText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getGiftbagIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getActivityText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getActivityIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getOpenServiceText(WindowActivity.this).setTextColor(Color.parseColor("#99CC33"));
									getOpenServiceIcon(WindowActivity.this).setVisibility(View.VISIBLE);
									break;
								case 3:
									getGiftbagText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getGiftbagIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getActivityText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getActivityIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getOpenServiceText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
									getOpenServiceIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
									getIntroductionText(WindowActivity.this).setTextColor(Color.parseColor("#99CC33"));
									getIntroductionIcon(WindowActivity.this).setVisibility(View.VISIBLE);
									// Returns early so the introduction reset below does not undo
									// the highlight just set.
									return;
								default:
									// Any other index leaves every header as it was, although the
									// snap above has already been requested.
									return;
							}
							// Reached only through break from cases 0 to 2, which do not touch the
							// introduction header.
							getIntroductionText(WindowActivity.this).setTextColor(Color.parseColor("#B4B6C4"));
							getIntroductionIcon(WindowActivity.this).setVisibility(View.INVISIBLE);
							
						}
					});
	}

	
/**
 * Each tab header sets tabClicked and switches to its own index, 0 through 3.
 */
public final void setClickListeners() {
		giftbagLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setTabClicked(WindowActivity.this,true);
				switchTab(0);
			}
		});
		activityLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setTabClicked(WindowActivity.this,true);
				switchTab(1);
			}
		});
		openServiceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setTabClicked(WindowActivity.this,true);
				switchTab(2);
			}
		});
		introductionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setTabClicked(WindowActivity.this,true);
				switchTab(3);
			}
		});
		
		backgroundView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				WindowActivity.this.finish();
			}
		});
		// The empty listener makes the top bar clickable, so taps on it are consumed there and not
		// passed on.
		topLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
			}
		});
		logoutIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startLogout(WindowActivity.this);
			}
		});
		// Finishing after startActivity means that going back from PaymentCenterMain does not
		// return to this window.
		settingIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(WindowActivity.this,PaymentCenterMain.class);
				startActivity(intent);
				WindowActivity.this.finish();
			}
		});
	}

	/**
	 * The loading dialog stays up until a task posted by LogoutCallback dismisses it.
	 */
	public final void logout() {
		UserInfo user = PayConfig.currentUser;

		// With no current user, for example after a successful logout has cleared it, only a toast
		// is shown.
		if (null == user) {
			Toast.makeText(this, "你已经注销过了！", Toast.LENGTH_SHORT).show();
			return;
		}
		LoadingDialog2 dialog = new LoadingDialog2(this);
		dialog.setMessage("正在注销。。");
		dialog.show();
		AccountServiceFactory.getAccountService(this).logout(user.getName(), new LogoutCallback(this, dialog));
	}

	/**
	 * Reads the orientation from the given context and resizes this activity's content panel.
	 * Landscape gives a panel 360 dp wide and full height; portrait gives one full width and 464
	 * dp tall. Each branch also swaps the horizontal and vertical images, sets the matching
	 * background and pins the requested orientation. Any other value changes nothing and returns
	 * the previous isLandscape.
	 */
	public boolean updateOrientation(Context contect) {

		try{
			Configuration mConfiguration = contect.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori ==Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
				contentLayoutParams.width = FloatWindow.dpToPx(360.0F, this);
				contentLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

				int contentWidth = contentLayoutParams.width;
				// The params are edited in place and then set again so the layout applies the new
				// size.
				contentLayout.setLayoutParams(contentLayoutParams);
				verticalImage.setVisibility(View.GONE);
				horizontalImage.setVisibility(View.VISIBLE);

				rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg_s"));
				// Locks the activity to the orientation just detected while this request stays in
				// place.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (ori ==Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
				contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				contentLayoutParams.height = FloatWindow.dpToPx(464.0F, this);
				int contentHeigth = contentLayoutParams.height;
				int contentWidth = contentLayoutParams.width;
				contentLayout.setLayoutParams(contentLayoutParams);

				horizontalImage.setVisibility(View.GONE);
				verticalImage.setVisibility(View.VISIBLE);
				rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg"));
				 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
		}catch(Exception e){
			// Any failure, such as a call made before initViews set contentLayoutParams, is
			// printed, and the last isLandscape is returned.
			e.printStackTrace();
		}

		return isLandscape;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId("activity_window"));
		getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// initViews must run first because updateOrientation uses contentLayoutParams and the
		// images that initViews binds.
		initViews();
		updateOrientation(WindowActivity.this);
	}
	@Override
	public void onResume() {
		super.onResume();
		updateOrientation(WindowActivity.this);
		// giftBagPage is set by initViews during onCreate, so it exists by the time onResume runs.
		giftBagPage.getData();
	}

	/**
	 * Sets the flag on the given instance and returns the value assigned.
	 */
	public static boolean setTabClicked(WindowActivity windowActivity,
			boolean b) {
		return windowActivity.tabClicked=b;
	}

	/**
	 * This static wrapper and the getters below let the anonymous listeners and runnables reach
	 * instance members through WindowActivity.this.
	 */
	public static void startLogout(WindowActivity windowActivity) {
		windowActivity.logout();
	}

	public static ImageView getIntroductionIcon(
			WindowActivity windowActivity) {
		return windowActivity.introductionIcon;
	}

	public static RoundImageView getAvatarImage(WindowActivity windowActivity) {
		return windowActivity.avatarImage;
	}

	public static TextView getIntroductionText(
			WindowActivity windowActivity) {
		return windowActivity.introductionText;
	}

	public static ImageView getOpenServiceIcon(WindowActivity windowActivity) {
		return windowActivity.openServiceIcon;
	}

	public static TextView getOpenServiceText(WindowActivity windowActivity) {
		return windowActivity.openServiceText;
	}

	public static ImageView getActivityIcon(WindowActivity windowActivity) {
		return windowActivity.activityIcon;
	}

	public static TextView getActivityText(WindowActivity windowActivity) {
		return windowActivity.activityText;
	}

	public static ImageView getGiftbagIcon(WindowActivity windowActivity) {
		return windowActivity.giftbagIcon;
	}

	public static TextView getGiftbagText(WindowActivity windowActivity) {
		return windowActivity.giftbagText;
	}

	public static ScrollLayout getScrollLayout(WindowActivity windowActivity) {
		return windowActivity.scrollLayout;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the ScrollLayout's own touch handling
		// still runs.
		return false;
	}

}
