/*
 * Shows one gift bag's details in a full-screen activity and lets the user claim it. onCreate
 * reads the gift ids from the intent, binds the views, fits the panel to the current orientation
 * and requests the details. The details response fills the texts, the progress bar and the icon,
 * and wires the button either to claim the gift or to show the stored code. A claim response is
 * parsed into giftBagData and handed to RefreshHandler as message 0. That handler shows the code
 * dialog and requests the details again, so the button reflects the new state.
 */
package com.pelvodex.paymentuserinfo.vo;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentmain.R;
import com.pelvodex.paymentmain.ui.usercenter.MMYBaseActivity;
import com.pelvodex.paymentmain.view.RoundImageView;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import api.model.CodeResponse;
import api.model.GiftBagDetailResponse;

import app.payment.BitmapUtils;
import app.payment.DialogFactory;
import app.payment.FloatWindow;
import app.payment.LoadingDialog2;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;
import app.payment.TaskExecutor;

import app.model2.UserInfo;

import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;

import ui.GifBagDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both dialog paths share the dialog and codeDialog fields, so at most one code dialog is kept
 * open at a time.
 */
public class GiftBagDetailsActivity extends MMYBaseActivity {

    public RelativeLayout relateLayout;
    public RelativeLayout.LayoutParams layoutParams;
    public ImageView verticalImage, transverseImage;
    public RelativeLayout rootLayout,backLayout;
    public TextView nameText,rateText,eventText,buttonText,
            descText,conditionText,dateText;
    public RoundImageView headImage;
    /**
     * Taken from the "gbid" and "gbcodeid" intent extras in onCreate and sent unchanged with both
     * requests.
     */
    public String gbid;
    public String gbcodeid;
    /**
     * Written by the claim response callback and read by RefreshHandler when message 0 arrives.
     */
    public CodeResponse giftBagData;
    /**
     * Created in onCreate on the main looper, so network callbacks can pass UI work to the main
     * thread through it.
     */
    public Handler handler=null;
    public ProgressBar progressBar;
    /**
     * Holds the code dialog that is showing now; each path dismisses it before replacing it.
     */
    public Dialog dialog = null;
    public LoadingDialog2 loadingDialog;
    public GifBagDialog codeDialog;

    /**
     * new Handler() binds to the calling thread's looper, so the show is posted to the thread that
     * calls this method. The isShowing check avoids showing the dialog twice.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });

        }
    }

    /**
     * Runs on the main looper of the given context, whatever thread sends the message.
     */
    public class RefreshHandler extends Handler {
        public RefreshHandler(Context con) {
            super(con.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent only after a claim response has been parsed into giftBagData.
            if (msg.what == 0) {//请求成功
                if (giftBagData != null){
                    showGiftBagDialog(GiftBagDetailsActivity.this,giftBagData);
                }
                // Reloads the details so the button switches to its claimed state when the server
                // reports the gift as taken.
                requestGiftBagDetails();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the code dialog from a claim response and shows it centred at 80% of the screen
     * width. Any exception, including one from a missing window, is logged and no dialog appears.
     */
    public final void showGiftBagDialog(Context context,CodeResponse response) {
        try {
            // Only xsta values 1 and 0 build a new GifBagDialog. The value is passed through as
            // the dialog's last argument.
            if (response.getXsta() == 1) {
                codeDialog = new GifBagDialog(GiftBagDetailsActivity.this, response.getDataCode(), response.getMessage(), 1);
            }else if (response.getXsta() == 0) {
                codeDialog = new GifBagDialog(GiftBagDetailsActivity.this, response.getDataCode(), response.getMessage(), 0);
            }
            codeDialog.setOnClick(new GifBagDialog.ClickListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });

            // A dialog still open from an earlier claim or button press is closed before the field
            // is overwritten.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = DialogFactory.create(context,codeDialog);
            int width = DisplayUtils.getScreenWidth(context);
            double dimAmount = 0.8;
            // For example, a 1080-pixel screen gives (int)(1080 * 0.8) = 864 pixels.
            int dialogWidth = (int) (width * dimAmount);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            wl.y = 0;
            wl.width = dialogWidth;
            window.setAttributes(wl);
            dialog.show();
        } catch (Exception exception) {
            PayLogger.getInstance().error("PaymentUsercenterContro", exception);
        }
    }


    /**
     * Sends the claim request. The loading dialog stays up until a response or an error arrives.
     */
    public void receiveGift(String gbid, String gbcodeid){
        showLoadingDialog();
        // PayConfig.currentUser must be set before this point, because getUid is called on it
        // without a check.
        UserInfo userInfo = PayConfig.currentUser;
        // Keys and values are paired by index, so both arrays must keep the same order and length.
        String [] keys = {"appkey","uid","gbid","gbcodeid"};
        String [] values = {PayConfig.appId + "",userInfo.getUid() + "",gbid,gbcodeid};
        AccountLoaderFactory.getAccountLoader().request(this, ServerConfig.baseUrl+"/user/game/amountreport",keys,values,
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        // The body is cast to String, and the loading dialog is closed before the
                        // empty check. An empty reply therefore still hides the spinner.
                        String body = (String)o;
                        dismissLoadingDialog();
                        if (TextUtils.isEmpty(body)){
                            return;
                        }
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        giftBagData = gson.fromJson(body, CodeResponse.class);
                        // The callback thread is not assumed to be the main thread. Message 0
                        // moves the dialog work onto the main looper.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponseError(Object o) {
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through ResourceUtil rather than through a generated R
        // constant.
        setContentView(ResourceUtil.getLayoutId("activity_giftbag_details"));
        // Must be created before any request is sent, because both response callbacks use handler.
        handler = new RefreshHandler(this);
        loadingDialog = new LoadingDialog2(this);
        // The dialog cannot be cancelled, so it only closes when a response or an error calls
        // dismissLoadingDialog.
        loadingDialog.setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // apkid is read from the intent, but nothing else in this method refers to it.
        String apkid = getIntent().getStringExtra("apkid");
        gbid = getIntent().getStringExtra("gbid");
        gbcodeid = getIntent().getStringExtra("gbcodeid");
        // initViews must run before updateOrientationLayout, which changes layoutParams and the
        // view fields it sets.
        initViews();
        updateOrientationLayout(this);
        requestGiftBagDetails();
    }

    /**
     * Returns false only for portrait and true otherwise. An orientation that is neither landscape
     * nor portrait returns true and changes nothing.
     */
    public boolean updateOrientationLayout(Context context) {
        boolean isLandscape = true;
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                // Landscape uses a 360 dp wide, full-height panel. Portrait uses a full-width
                // panel 464 dp high.
                layoutParams.width = FloatWindow.dpToPx(360, this);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                relateLayout.setLayoutParams(layoutParams);
                verticalImage.setVisibility(View.GONE);
                transverseImage.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg_s"));
                // Locks the activity to the orientation it opened in, so the layout chosen here
                // stays valid.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                isLandscape = false;
                // 设置为竖屏
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = FloatWindow.dpToPx(464, this);
                relateLayout.setLayoutParams(layoutParams);
                transverseImage.setVisibility(View.GONE);
                verticalImage.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg"));
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isLandscape;
    }

    /**
     * Safe to call when the dialog is not showing. The details callback calls it after every load,
     * not just after a claim.
     */
    public void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Also called from RefreshHandler after each claim. An error callback does nothing, so the
     * views keep their earlier content.
     */
    public void requestGiftBagDetails(){
        UserInfo userInfo = PayConfig.currentUser;
        String [] keys = {"appkey","uid","gbid"};
        // String concatenation turns a null gbid into the text "null" instead of throwing.
        String [] values = {PayConfig.appId + "",userInfo.getUid() + "",gbid + ""};
        AccountLoaderFactory.getAccountLoader().request(this, ServerConfig.baseUrl+"/user/game/giftbagdetails",keys,values,
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        String body = (String)o;
                        // Dismissing here also closes the spinner shown by receiveGift when this
                        // call is the refresh after a claim.
                        dismissLoadingDialog();
                        if (TextUtils.isEmpty(body)){
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            // A missing "xsta" key or a non-number throws JSONException, which is
                            // handled like any state other than 1: the views are left untouched.
                            int state = json.getInt("xsta");
                            if (state != 1){
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        GiftBagDetailResponse response = gson.fromJson(body,GiftBagDetailResponse.class);
                        // The same body is parsed again with Gson once the JSON check has passed.
                        final GiftBagDetailResponse.GiftBagDetail detail = response.getList();
                        // All view updates below run on the main looper through handler. The icon
                        // download is moved off that thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Downloads the icon on a TaskExecutor thread, then posts the
                                // rounded bitmap back to the main thread. A null bitmap leaves the
                                // head image as it is.
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                            try {
                                                UserInfo userInfo = PayConfig.currentUser;
                                                Bitmap bitmap = BitmapUtils.getInstance().loadBitmapFromUrl(detail.getIcon() + "");
                                                if (bitmap != null){
                                                    Handler mainHandler = new Handler(GiftBagDetailsActivity.this.getMainLooper());
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Bitmap bt = BitmapUtils.roundBitmap(bitmap,90.0f);
                                                            headImage.setImageBitmap(bt);
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                PayLogger.getInstance().error("UsercenterLayout", e);
                                            }
                                    }
                                };
                                TaskExecutor.getInstance().execute(run);
                                // Concatenating with "" makes a null field display as "null"
                                // instead of throwing.
                                nameText.setText(detail.getGiftbagname() + "");
                                eventText.setText(detail.getAppname() + "");
                                rateText.setText(detail.getRate() + "");
                                descText.setText(detail.getDesc() + "");
                                conditionText.setText(detail.getCondition() + "");
                                dateText.setText(detail.getDate() + "");
                                String rate = detail.getRate() ;
                                // The rate is expected to end in one suffix character that is
                                // dropped before parsing, e.g. "37.6%" becomes "37.6" and rounds
                                // to 38. A missing, empty or non-numeric rate leaves the progress
                                // bar as it is.
                                try {
                                    // Drops the last character before parsing. An empty rate makes
                                    // substring throw, and the exception is logged.
                                    rate = rate.substring(0,rate.length() -1);
                                    int num = (int)Math.round(Double.parseDouble(rate));
                                    progressBar.setProgress(num);
                                } catch (Exception e) {
                                    PayLogger.getInstance().error("GiftBagDetailsActivity", e);
                                }

                                // Status "0" means the gift can still be claimed. Every other
                                // value takes the claimed branch.
                                if (detail.getIsStatus().equals("0")){
                                    buttonText.setClickable(true);
                                    buttonText.setText("领取");
                                    buttonText.setTextColor(Color.parseColor("#000000"));
                                    buttonText.setBackgroundResource(R.mipmap.jreceive_true);
                                    // Each click sends a new claim with the ids read in onCreate.
                                    buttonText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            receiveGift(gbid,gbcodeid);
                                        }
                                    });
                                } else {
                                    buttonText.setClickable(true);
                                    buttonText.setText("已领取");
                                    buttonText.setTextColor(Color.parseColor("#747379"));
                                    buttonText.setBackgroundResource(R.mipmap.receive_false);
                                    // In the claimed state the button stays clickable and shows
                                    // the stored gift code in the same centred dialog used by
                                    // showGiftBagDialog.
                                    buttonText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The argument order here differs from
                                                // showGiftBagDialog: the fixed text comes second and
                                                // the code third.
                                                codeDialog = new GifBagDialog(GiftBagDetailsActivity.this, "您已领取过礼包码", detail.getGiftbagcode() + "",1);

                                                codeDialog.setOnClick(new GifBagDialog.ClickListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // Replaces the dialog field, so the confirm listener
                                                // set above dismisses this new dialog.
                                                dialog = DialogFactory.create(GiftBagDetailsActivity.this,codeDialog);
                                                int width = DisplayUtils.getScreenWidth(GiftBagDetailsActivity.this);
                                                double dimAmount = 0.8;
                                                int dialogWidth = (int) (width * dimAmount);
                                                Window window = dialog.getWindow();
                                                WindowManager.LayoutParams wl = window.getAttributes();
                                                window.setGravity(Gravity.CENTER);
                                                wl.y = 0;
                                                wl.width = dialogWidth;
                                                window.setAttributes(wl);
                                                dialog.show();
                                            } catch (Exception exception) {
                                                PayLogger.getInstance().error("PaymentUsercenterContro", exception);
                                            }
                                        }
                                    });
                                }

                            }
                        });

                    }

                    @Override
                    public void onResponseError(Object o) {

                    }
                });
    }

    /**
     * Binds every view field by resource name. It must run before updateOrientationLayout and
     * before any response fills the views.
     */
    public final void initViews(){
        relateLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("relate"));
        // Holds the panel's own LayoutParams object, which updateOrientationLayout changes and
        // sets back on the panel.
        layoutParams = (RelativeLayout.LayoutParams) relateLayout.getLayoutParams();
        verticalImage = (ImageView) findViewById(ResourceUtil.getViewId("img_vertical"));
        transverseImage = (ImageView) findViewById(ResourceUtil.getViewId("img_transverse"));
        rootLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rt"));
        backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("backRv"));
        nameText = (TextView) findViewById(ResourceUtil.getViewId("nameTv"));
        progressBar =(ProgressBar) findViewById(ResourceUtil.getViewId("progress_day"));
        rateText = (TextView) findViewById(ResourceUtil.getViewId("rateTv"));
        eventText= (TextView) findViewById(ResourceUtil.getViewId("eventTv"));
        buttonText= (TextView) findViewById(ResourceUtil.getViewId("buttonTv"));
        descText= (TextView) findViewById(ResourceUtil.getViewId("descTv"));
        conditionText= (TextView) findViewById(ResourceUtil.getViewId("conditionTv"));
        dateText= (TextView) findViewById(ResourceUtil.getViewId("dateTv"));
        headImage = (RoundImageView) findViewById(ResourceUtil.getViewId("headIv"));
        // Both the back area and this view close the activity.
        View view = findViewById(ResourceUtil.getViewId("view"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftBagDetailsActivity.this.finish();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftBagDetailsActivity.this.finish();
            }
        });
    }
}
