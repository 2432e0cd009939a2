/*
 * Wires three buttons to AccountService calls and keeps the last loaded profile in info. The
 * get-code, unbind and bind-state checks all read the phone number from info. load asks for the
 * profile and hands it to show on the UI thread; show stores it and switches the phone button and
 * code row between bind and unbind modes. Send-code, unbind and password replies all go through
 * Reply, and only unbind asks for a reload, so the screen flips to bind mode afterwards.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import account.AccountServiceFactory;
import account.DataCallback;
import account.ResponseCallback;
import app.data.UserInfo;
import app.payment.BindPhoneDialog;
import app.payment.ResourceUtil;
import solnefen.PayConfig;
import solnefen.ToastUtils;

/**
 * The SDK's account-settings screen, which the account centre's settings item starts with the extra
 * "usercenter"="userinfo": the user's profile from the server (AccountService.queryUserInfo) with the phone,
 * real name and ID number masked; a password change (old and new, AccountService.changePassword); a phone
 * bound through BindPhoneDialog when none is, unbound with a code sent to it (AccountService.unbindPhone)
 * when one is.
 */
public class BindShowActivity extends Activity {
    public TextView nameText;
    public TextView phoneText;
    public TextView realNameText;
    public TextView identityText;
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public View codeRow;
    public EditText codeInput;
    public Button phoneButton;
    /**
     * Null until the first profile reply arrives. The get-code and unbind handlers read its phone,
     * so the profile has to be loaded before they are used.
     */
    public UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        setTitle("账号设置");
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_bind_show"));
        nameText = (TextView) findViewById(ResourceUtil.getId("tv_bind_show_name"));
        phoneText = (TextView) findViewById(ResourceUtil.getId("tv_bind_show_phone"));
        realNameText = (TextView) findViewById(ResourceUtil.getId("tv_bind_show_real_name"));
        identityText = (TextView) findViewById(ResourceUtil.getId("tv_bind_show_identity"));
        oldPasswordInput = (EditText) findViewById(ResourceUtil.getId("et_bind_show_old_pwd"));
        newPasswordInput = (EditText) findViewById(ResourceUtil.getId("et_bind_show_new_pwd"));
        codeRow = findViewById(ResourceUtil.getId("ll_bind_show_code"));
        codeInput = (EditText) findViewById(ResourceUtil.getId("et_bind_show_code"));
        phoneButton = (Button) findViewById(ResourceUtil.getId("btn_bind_show_phone"));
        findViewById(ResourceUtil.getId("btn_bind_show_modify_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        findViewById(ResourceUtil.getId("btn_bind_show_get_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code to the phone on record, not to a typed number. The toast appears
                // when the service replies with success, and no reload follows.
                AccountServiceFactory.getAccountService(BindShowActivity.this).sendCode(uid(), info.getPhone(),
                        new Reply("验证码发送中~", false));
            }
        });
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both roles, based on the loaded profile. With a phone on
                // record it unbinds using the typed code; without one it opens the bind dialog.
                if (isPhoneBound()) {
                    AccountServiceFactory.getAccountService(BindShowActivity.this).unbindPhone(uid(), info.getPhone(),
                            codeInput.getText().toString().trim(), new Reply("手机号解绑成功~", true));
                } else {
                    // The dialog's outcome is not reported back here; the profile refreshes only
                    // on a later load.
                    new BindPhoneDialog(BindShowActivity.this).show();
                }
            }
        });
        // The fields are filled only after the asynchronous reply; until then the views show their
        // layout defaults.
        load();
    }

    private String uid() {
        // Reads PayConfig.currentUser, so a logged-in user is needed. Every request on this screen
        // is keyed on this uid.
        return PayConfig.currentUser.getUid();
    }

    private boolean isPhoneBound() {
        // A phone made only of spaces counts as unbound.
        return info != null && !TextUtils.isEmpty(info.getPhone().trim());
    }

    public void load() {
        AccountServiceFactory.getAccountService(this).queryUserInfo(uid(), new DataCallback<UserInfo>() {
            @Override
            public void onData(final UserInfo data) {
                // Posts to the UI thread, because views may only be touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(data);
                    }
                });
            }

            @Override
            public void onDataError(String message) {
                ToastUtils.showLongToast(BindShowActivity.this, message);
            }
        });
    }

    void show(UserInfo data) {
        // Stored first, because isPhoneBound and both phone handlers read info.
        info = data;
        nameText.setText("账号：" + data.username);
        phoneText.setText("手机：" + data.getMaskedPhone());
        realNameText.setText("姓名：" + data.getMaskedName());
        identityText.setText("身份证：" + data.getMaskedIdentity());
        // The code row and the button label follow the same test. A bound phone shows the code
        // input and the unbind label; an unbound one hides the input and offers binding.
        codeRow.setVisibility(isPhoneBound() ? View.VISIBLE : View.GONE);
        phoneButton.setText(isPhoneBound() ? "解绑手机" : "绑定手机");
    }

    private void changePassword() {
        // Both passwords are trimmed before sending. No local check of length or equality happens
        // before the request.
        AccountServiceFactory.getAccountService(this).changePassword(uid(), oldPasswordInput.getText().toString().trim(),
                newPasswordInput.getText().toString().trim(), new Reply("密码修改成功~", false));
    }

    /** Toasts the success text, or the server's message; reloads the profile after a success if asked. */
    private class Reply implements ResponseCallback {
        private final String success;
        /**
         * True only for unbind, where the profile must be reread so the screen switches to bind
         * mode.
         */
        private final boolean reload;

        Reply(String success, boolean reload) {
            this.success = success;
            this.reload = reload;
        }

        @Override
        public void onResponse(Object response) {
            // The fixed success text is shown whatever the response holds.
            ToastUtils.showLongToast(BindShowActivity.this, success);
            if (reload) {
                // Goes through load again, so show redraws every field from a fresh profile.
                load();
            }
        }

        @Override
        public void onResponseError(Object error) {
            // Shows the string form of the error object, whatever type the service passes.
            ToastUtils.showLongToast(BindShowActivity.this, String.valueOf(error));
        }
    }
}
