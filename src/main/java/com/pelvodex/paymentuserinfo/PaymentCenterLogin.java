/*
 * Login, register and quick register each send their reply to a LoginResult. It reads a per-action
 * result code and either builds a success JSON for the game's login callback or reports failure;
 * both paths finish the screen. A static handler on the main looper passes saved-account messages
 * to the live screen through the static instance, which onCreate sets and onDestroy clears. Saved
 * accounts live in the shared PayConfig.loginUsers list, filled from the stored provider only
 * while that list is empty.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.List;

import account.AccountServiceFactory;
import account.ActionCallback;
import account.ResponseCallback;
import app.model2.UserInfo;
import app.payment.LoginUserAdapter;
import app.payment.ProviderFactory;
import app.payment.ResourceUtil;
import payment.PaymentCenter;
import solnefen.PayConfig;

/**
 * The SDK's account-and-password login screen: name and password, the saved accounts, register and quick
 * register. The result goes to the game's login callback and the screen closes. The saved-accounts list
 * (LoginUserAdapter) sends userListHandler message 12 with the chosen user and message 11 after a delete.
 */
public class PaymentCenterLogin extends Activity {
    /**
     * Static so the handler can reach the screen. It points at the most recently created screen,
     * and messages arriving while it is null are dropped.
     */
    public static PaymentCenterLogin instance;

    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread sends
     * them.
     */
    public static Handler userListHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (instance != null) {
                instance.onUserList(msg);
            }
        }
    };

    public EditText nameInput;
    public EditText passwordInput;
    public ListView userList;
    /**
     * Wraps the shared PayConfig.loginUsers list; message 11 makes it redraw that list after an
     * outside change.
     */
    public LoginUserAdapter userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ResourceUtil.init(this);
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_login_new"));
        nameInput = (EditText) findViewById(ResourceUtil.getId("et_login_username"));
        passwordInput = (EditText) findViewById(ResourceUtil.getId("et_login_password"));
        userList = (ListView) findViewById(ResourceUtil.getId("lv_login_users"));
        // The provider created for type 0 may return null, which the next check allows.
        List<UserInfo> savedUsers = ProviderFactory.createByType(0, this).getAll();
        // Copies only into an empty shared list, so reopening the screen does not add the saved
        // accounts twice.
        if (PayConfig.loginUsers.isEmpty() && savedUsers != null) {
            PayConfig.loginUsers.addAll(savedUsers);
        }
        userAdapter = new LoginUserAdapter(this, PayConfig.loginUsers);
        userList.setAdapter(userAdapter);
        findViewById(ResourceUtil.getId("iv_login_more_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the saved-accounts list between shown and hidden.
                userList.setVisibility(userList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(ResourceUtil.getId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login reply's result code is read under "loginCode"; register and quick
                // register use their own keys.
                AccountServiceFactory.getAccountService(PaymentCenterLogin.this).login(name(), password(),
                        new LoginResult("loginCode"));
            }
        });
        findViewById(ResourceUtil.getId("btn_login_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountServiceFactory.getAccountService(PaymentCenterLogin.this).register(name(), password(),
                        "", new LoginResult("registCode"));
            }
        });
        findViewById(ResourceUtil.getId("btn_login_quick_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick register sends no name or password.
                AccountServiceFactory.getAccountService(PaymentCenterLogin.this).autoRegister(
                        new LoginResult("autoRegistCode"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced instance; clearing it only when it is still
        // this one keeps the handler pointed at the live screen.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private String name() {
        // Both inputs are trimmed before they are sent.
        return nameInput.getText().toString().trim();
    }

    private String password() {
        return passwordInput.getText().toString().trim();
    }

    /** Message 12 fills in the chosen saved account; message 11 shows the list without the deleted one. */
    void onUserList(Message msg) {
        // Message 12 carries the chosen UserInfo in obj. Filling both fields and hiding the list
        // lets the user log in straight away.
        if (msg.what == 12) {
            UserInfo user = (UserInfo) msg.obj;
            nameInput.setText(user.getName());
            passwordInput.setText(user.getPass());
            userList.setVisibility(View.GONE);
        } else if (msg.what == 11) {
            // Only redraws, since the deletion has already changed the shared list.
            userAdapter.notifyDataSetChanged();
        }
    }

    /** Hands a login or register reply (its result code under codeKey) to the game's login callback. */
    class LoginResult implements ResponseCallback {
        private final String codeKey;

        LoginResult(String codeKey) {
            this.codeKey = codeKey;
        }

        @Override
        public void onResponse(final Object response) {
            // Both branches touch views and finish the screen, so the reply is handled on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = (JSONObject) response;
                    // Any value other than "success", including a missing key (optString gives
                    // ""), counts as failure and shows the reply's message.
                    if ("success".equals(result.optString(codeKey))) {
                        succeed(result);
                    } else {
                        fail(result.optString("message"));
                    }
                }
            });
        }

        @Override
        public void onResponseError(final Object error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Transport errors take the same failure route as a rejected login.
                    fail(String.valueOf(error));
                }
            });
        }
    }

    private void succeed(JSONObject result) {
        // Null when the game registered no callback; the screen still finishes.
        ActionCallback callback = PaymentCenter.getInstance(this).getLoginCallback();
        try {
            // Authentication and birthday come from PayConfig.currentUser, not from the reply. A
            // null user throws into the catch and is reported as a failure.
            UserInfo user = PayConfig.currentUser;
            JSONObject json = new JSONObject();
            json.put("login_state", "success");
            // getString throws when a key is missing, and the catch turns that into onFailure with
            // the exception text.
            json.put("uname", result.getString("uname"));
            json.put("uid", result.getString("uid"));
            json.put("token", result.getString("token"));
            json.put("session", result.getString("session"));
            json.put("isAuthenticated", user.isAuthenticated());
            // A null birthday is sent as an empty string, so the key is always present.
            json.put("birthday", user.getBirthday() == null ? "" : user.getBirthday());
            if (callback != null) {
                callback.onSuccess(json.toString());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("failed", e.toString());
            }
        }
        // Reached after a success and after a failure caught above alike.
        finish();
    }

    private void fail(String message) {
        // The toast and the callback carry the same message, with "failed" as the code, as in
        // succeed's catch.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        ActionCallback callback = PaymentCenter.getInstance(this).getLoginCallback();
        if (callback != null) {
            callback.onFailure("failed", message);
        }
        // Every failure also closes the screen after the game's callback has been told.
        finish();
    }
}
