/*
 * Shows a dialog that collects a phone number and an SMS verification code, requests the code and
 * binds the phone to the current user through the account service, and flips its container between
 * an order panel and the bind panel with a two-stage 3D rotation. Network callbacks never touch
 * the UI directly; they post numbered messages to mHandler, which shows toasts, records the
 * binding in PreferenceStore or makes the dialog cancelable. The dialog starts non-cancelable, and
 * only message 6 lets the user dismiss it. onCreate must run before any click or toggle, since
 * initViews fills every view field.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.AccountServiceFactory;
import account.ResponseCallback;
import app.model2.UserInfo;
import solnefen.PayConfig;
import solnefen.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog extends Dialog {

    public Context context;
    public View mainView;
    public RelativeLayout container;
    public LinearLayout bindPhoneLayout;
    public RelativeLayout okOrderLayout;
    public Button confirmButton;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView getCodeButton;
    public Button saveButton ;
    public TextView message ;


    /**
     * showAnimation and hideAnimation are the first halves of each flip; they are built once, on
     * the first toggleAnimation, and reused, while the second halves are built fresh in
     * DisplayNextView.
     */
    public Rotate3dAnimation showAnimation;
    public Rotate3dAnimation hideAnimation;
    /**
     * depth and duration go to every Rotate3dAnimation, both halves of a flip, so one flip takes
     * twice duration, 600 ms with these defaults.
     */
    public int depth = 700;
    public int duration = 300;

    /**
     * 是否显示
     */
    public boolean isFlipped = false;
    /**
     * pivotX and pivotY hold the container's centre, recomputed on each toggle; a 600 by 400
     * container gives (300, 200).
     */
    public int pivotX ;
    public int pivotY ;

    /**
     * Receives onConfirm when the confirm button is tapped; while it is null that tap does
     * nothing, not even the bind check.
     */
    public BindCallback listener = null;

    /**
     * Does nothing until initViews has looked up the message view.
     */
    public void setMessage(String content) {
        if (message != null) {
            message.setText(content);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the dialog and runs these cases there. Codes: 0 bind succeeded, 1 bind failed with
     * the error text in obj, 4 code request answered, 5 code request failed, 6 allow cancelling.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showLongToast(context, "手机号绑定成功~");
                    PreferenceStore.getInstance(context).putBoolean("isBindPhone", true);
                    // After dismissing, the hosting screen is finished too; the cast below
                    // requires the dialog to have been built with an Activity context, otherwise
                    // it throws ClassCastException.
                    dismiss();
                    ((Activity) context).finish();
                    break;

                case 1:
                    // obj carries the error's toString from bindPhone's failure callback.
                    String mes = (String) msg.obj;
                    ToastUtils.showLongToast(context, mes);
                    break;
                case 4:
                    ToastUtils.showLongToast(context, "验证码发送中~");
                    break;
                case 5:
                    ToastUtils.showLongToast(context, "验证码发送失败,请重新获取~");
                    break;
                case 6:
                    // Reverses the non-cancelable setup from initViews, so the back key and
                    // outside touches can dismiss the dialog from now on.
                    setCanceledOnTouchOutside(true);
                    setCancelable(true);
                    break;
            }
        }
    };

    public BindPhoneDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(BindCallback listener) {
        this.listener = listener;
    }

    public void initViews() {
        // Layout and view ids are looked up by name through ResourceUtil; ClickListener compares
        // against the same names, so a renamed id must change in both places.
        mainView = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayout("pay_bind_phone"), null);
        setContentView(mainView);
        container = (RelativeLayout) mainView.findViewById(ResourceUtil.getId("bind_phone_container"));
        bindPhoneLayout = (LinearLayout) mainView.findViewById(ResourceUtil.getId("linearlayout_bind_phone"));

        okOrderLayout = (RelativeLayout) mainView.findViewById(ResourceUtil.getId("relative_ok_order"));
        confirmButton = (Button) mainView.findViewById(ResourceUtil.getId("bt_ok_bind_phone"));
        phoneInput = (EditText) mainView.findViewById(ResourceUtil.getId("edt_input_phone"));
        codeInput = (EditText) mainView.findViewById(ResourceUtil.getId("edt_input_code"));
        getCodeButton = (TextView) mainView.findViewById(ResourceUtil.getId("tv_get_code"));
        saveButton = (Button)mainView.findViewById(ResourceUtil.getId("bt_save_phone_num"));
        message = (TextView) mainView.findViewById(ResourceUtil.getId("tv_pay_dialog_mess"));

        // Each view gets its own ClickListener instance; they hold no state, and onClick
        // dispatches on the clicked view's id.
        confirmButton.setOnClickListener(new ClickListener());
        phoneInput.setOnClickListener(new ClickListener());
        codeInput.setOnClickListener(new ClickListener());
        getCodeButton.setOnClickListener(new ClickListener());
        saveButton.setOnClickListener(new ClickListener());
        // Centres the dialog window and blocks back-key and outside-touch dismissal until message
        // 6 arrives.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * First half of the flip toward the bind layout: 360 to 270 degrees, speeding up; its listener
     * (true) swaps panels and continues from 90 to 0.
     */
    public void createHideAnimation() {
        hideAnimation = new Rotate3dAnimation(360, 270, pivotX, pivotY,
                depth, true);
        hideAnimation.setDuration(duration);
        // setFillAfter keeps the container at its end angle instead of snapping back before the
        // listener starts the second half.
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation
                .setAnimationListener(new DisplayNextView(true));
    }


    /**
     * First half of the opposite flip: 0 to 90 degrees, after which DisplayNextView(false)
     * restores the order layout and continues from 270 to 360.
     */
    public void createShowAnimation() {
        showAnimation = new Rotate3dAnimation(0, 90, pivotX, pivotY,
                depth, true);
        showAnimation.setDuration(duration);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setAnimationListener(new DisplayNextView(false));
    }

    /**
     * Asks the account service for the bind status; only a JSON reply whose isbind string is "0"
     * has an effect, posting message 6. Other values, malformed JSON, a missing isbind key
     * (getString throws, caught below) and error replies all leave the dialog non-cancelable.
     */
    public void checkBindStatus() {
        AccountServiceFactory.getAccountService(this.context).checkBind(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String resultBindCheck = response.toString();
                Log.d("TAG", "onSuccess: " + resultBindCheck);
                try {
                    JSONObject jsonObject = new JSONObject(resultBindCheck);
                    String isbindStr = jsonObject.getString("isbind");
                    if (isbindStr.equals("0")) {
                        mHandler.sendEmptyMessage(6);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(Object error) {

            }
        });
    }

    /**
     * 发验证码的方法
     */
    public void sendVerificationCode() {
        // Empty check first, then InputValidator's format check; each failure shows a toast and
        // returns before the countdown or any request starts.
        String phoneNum = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showLongToast(this.context, "手机号不能为空");
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneNum)) {
            ToastUtils.showLongToast(this.context, "手机号不合法");
            return;
        }
        if (getCodeButton != null) {
            // The countdown starts before the request is sent, and nothing here stops it when
            // message 5 reports a failed send.
            CountdownHelper.startCountdown(getCodeButton);
            // A null currentUser makes getUid throw here.
            UserInfo mUserInfo = PayConfig.currentUser;
            AccountServiceFactory.getAccountService(this.context).sendCode(mUserInfo.getUid(), phoneNum, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // Both callbacks only post a message, leaving the toasts to mHandler's thread.
                    Message msg = Message.obtain();
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponseError(Object error) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 绑定手机号
     */
    public void bindPhone() {
        // Both fields are trimmed, so " 123 " is sent as "123"; the code is only checked for
        // emptiness, never for format.
        String phoneNum = phoneInput.getText().toString().trim();
        String verificationCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showLongToast(this.context, "手机号不能为空");
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneNum)) {
            ToastUtils.showLongToast(this.context, "手机号不合法");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.showLongToast(this.context, "验证码不能为空");
            return;
        }
        // Uses the same PayConfig.currentUser as sendVerificationCode and likewise needs it
        // non-null for getUid.
        UserInfo mUserInfo = PayConfig.currentUser;
        AccountServiceFactory.getAccountService(this.context).bindPhone(mUserInfo.getUid(), phoneNum, verificationCode, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Success leads to message 0, which dismisses the dialog and finishes the
                // Activity.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponseError(Object error) {
                // The error object's toString becomes the toast text; this local name shadows the
                // message field.
                String message = error.toString();
                Message msg = Message.obtain();
                msg.obj = message;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 处理点击事件的方法
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids are resolved by name on every click and compared in turn; taps on the two input
            // fields match but do nothing, and the confirm tap runs the bind check only when a
            // listener is set.
            int viewId = v.getId();
            if (viewId == ResourceUtil.getId("bt_ok_bind_phone")) {
                //如果点击了okbutton
                if (listener != null) {
                    listener.onConfirm();
                    checkBindStatus();
                }
            } else if (viewId == ResourceUtil.getId("edt_input_phone")) {
                //如果点击了填写电话号码
            } else if (viewId == ResourceUtil.getId("edt_input_code")) {
                //如果点击了填写验证码
            } else if (viewId == ResourceUtil.getId("tv_get_code")) {
                sendVerificationCode();
            } else if (viewId == ResourceUtil.getId("bt_save_phone_num")) {
                bindPhone();
            }
        }
    }

    /**
     * Flips the container between the two panels; a call made while either first half is still
     * running is ignored, and isFlipped changes only when an animation actually starts.
     */
    public void toggleAnimation() {
        // The pivot is refreshed on every call and used by the second halves, but the two first
        // halves keep the pivot from the first call because they are built only once.
        pivotX = container.getWidth() / 2;
        pivotY = container.getHeight() / 2;
        if (showAnimation == null) {
            // 创建显示动画
            createShowAnimation();
            // 创建隐藏动画
            createHideAnimation();
        }

        if (showAnimation.hasStarted() && !showAnimation.hasEnded()) {
            return;
        }
        if (hideAnimation.hasStarted() && !hideAnimation.hasEnded()) {
            return;
        }
        // The first call (isFlipped false) runs hideAnimation and ends with the bind layout
        // visible; the next runs showAnimation and ends with the order layout visible, alternating
        // from then on.
        if (isFlipped) {
            container.startAnimation(showAnimation);
        } else {
            container.startAnimation(hideAnimation);
        }
        isFlipped = !isFlipped;// 状态切换
    }

    /**
     * Listener for the first half of a flip: at its end, with the container edge-on, it swaps
     * panel visibility and starts the second half so the new panel turns into view.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        private boolean mCurrentView;
        public DisplayNextView(boolean currentView) {
            mCurrentView = currentView;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // The hide direction shows the bind layout; the show direction brings the order layout
            // back.
            okOrderLayout.setVisibility(mCurrentView ? View.GONE : View.VISIBLE);
            bindPhoneLayout.setVisibility(mCurrentView ? View.VISIBLE : View.GONE);

            // The second half decelerates to mirror the first half's acceleration, and is a new
            // object each time, so toggleAnimation's running checks never see it.
            Rotate3dAnimation rotateAnimation = null;
            if (mCurrentView) {
                rotateAnimation = new Rotate3dAnimation(90, 0, pivotX, pivotY,
                        depth, false);
            } else {
                rotateAnimation = new Rotate3dAnimation(270, 360, pivotX, pivotY,
                        depth, false);
            }
            rotateAnimation.setDuration(duration);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            container.startAnimation(rotateAnimation);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must come before initViews calls setContentView, since Android
        // rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    /**
     * Implemented by the caller to hear about confirm taps; it is called before the bind status
     * check starts.
     */
    public interface BindCallback {
        public void onConfirm();
    }

}
