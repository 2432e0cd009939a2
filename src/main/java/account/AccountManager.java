/*
 * Account and payment-center client for the app. Each public method builds parallel name and value
 * arrays and posts them through the shared static AccountLoader, then turns the asynchronous reply
 * into calls on a ResponseCallback or DataCallback. getInstance must run before any request,
 * because it fills the static appContext, database and requester fields that every method and
 * callback reads. Login, register and auto-register set PayConfig.currentUser, save the user to
 * local storage and add it to PayConfig.loginUsers. Profile, password and phone changes go through
 * updateAccount, which updates currentUser, broadcasts the change and saves the user. Endpoints
 * under ServerConfig.apiBaseUrl go through postJson and the parse helpers, which read an "xsta"
 * flag and a "data" payload; the older endpoints parse "status" or "xsta" inline.
 */
package account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.PrefsStore;
import solnefen.UrlConfig;
import solnefen.UserManager;
import app.data.ApkGiftList;
import app.data.ApkInfo;
import app.data.PromotionInfo;
import app.data.ResultHolder;
import app.model.QuestionItem;
import app.model2.UserInfo;
import app.payment.CardStore;
import app.payment.JsonCallback;
import app.payment.ProviderFactory;
import app.payment.CoinCipher;
import app.payment.ServerConfig;
import app.payment.Signer;
import app.payment.TimeUtil;
import app.payment.ValueEncoder;

/**
 * The class declares only static fields, so all work reads appContext, database and requester
 * directly, and any instance behaves the same once getInstance has filled them.
 */
public class AccountManager implements AccountService {

    /**
     * Application context shared by device-info lookups, broadcasts and nearly every request;
     * fetchUpgradeRate is the one method that posts with a caller-supplied context instead. Each
     * getInstance call reassigns it.
     */
    public static Context appContext;

    /**
     * Set on the first getInstance call and returned unchanged by later calls.
     */
    public static AccountManager instance;

    /**
     * Local user store created through ProviderFactory with type 0. login and autoRegister query
     * it by encoded uid to decide whether a returned user already has a stored entry.
     */
    public static CardStore database;

    /**
     * Network loader behind every request here. Its onLoaded and onLoadError callbacks are where
     * all reply parsing and callback dispatch happen.
     */
    public static AccountLoader requester;

    /**
     * 获取AccountManager单例
     */
    public static AccountManager getInstance(Context context) {
        // Always reassigned, even when the singleton already exists, so the latest caller's
        // application context replaces the earlier one. Storing the application context rather
        // than an Activity avoids holding a short-lived screen in a static field.
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new AccountManager();
        }
        // Created only while still null, so the store and loader from the first call stay in use
        // for the life of the process.
        if (database == null) {
            database = ProviderFactory.createByType(0, context);
        }
        if (requester == null) {
            requester = AccountLoaderFactory.getAccountLoader();
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CardStore getDatabase() {
        return database;
    }

    /**
     * Applies a phone or password change to both the given info and PayConfig.currentUser, then
     * broadcasts the result and saves it. A phone is copied only when it is non-null and not
     * empty. For example, unbindPhone passes " ", which counts as non-empty, so the stored phone
     * becomes a single space. A non-empty password also sets the name and sets the user type to
     * "normal". The broadcast and the save run even when neither field changed.
     */
    private void updateAccount(String name, String password, String phone, UserInfo info) {
        if (phone != null && !"".equals(phone)) {
            info.setPhone(phone);
            PayConfig.currentUser.setPhone(phone);
        }
        if (password != null && !password.equals("")) {
            info.setUserType("normal");
            info.setPass(password);
            info.setName(name);
            PayConfig.currentUser.setUserType("normal");
            PayConfig.currentUser.setName(name);
            PayConfig.currentUser.setPass(password);
            String uid = info.getUid();
            PayLogger.getInstance().debug("修改帐号名>> uname:" + name + "   uid:" + uid);
        }
        // The broadcast reads phone, name, login type, user type and uid from info after the
        // updates above. It sends the raw password argument as "userpass", which can be null or
        // empty when only the phone changed.
        Intent intent = new Intent();
        intent.putExtra("phone", info.getPhone());
        intent.setAction("com.pelvodex.paycenter.updateuser");
        intent.putExtra("pkgname", appContext.getPackageName());
        intent.putExtra("username", info.getName());
        intent.putExtra("logintype", info.getLoginType());
        intent.putExtra("usertype", info.getUserType());
        intent.putExtra("uid", info.getUid());
        intent.putExtra("userpass", password);
        appContext.sendBroadcast(intent);
        // The save happens after the broadcast and goes through the login checker, with the same
        // constant 6 that the other save calls here use.
        LoginCheckerFactory.getLoginChecker(appContext).saveUser(info, 6);
    }

    /**
     * Posts uid and code to the check-verification-code endpoint. On success it delivers an empty
     * string through onData. When the flag is not "1", parseObjectResult has already sent the
     * server message to onDataError, so the method returns without another call. A null holder
     * means the body was blank or not JSON and produces the generic server error.
     */
    public void checkVerifyCode(String uid, String code, final DataCallback<String> callback) {
        String url = ServerConfig.apiBaseUrl + "/user/ucenter/checkVercode";
        String[] names = {"uid", "code"};
        String[] values = {uid, code};
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null) {
                    if (holder.isFlag()) {
                        callback.onData("");
                    }
                    return;
                }
                callback.onDataError("服务器响应异常！");
            }
        });
    }

    /**
     * Fetches a user record. onData is reached only when the flag is "1" and "data" holds a JSON
     * object, which is wrapped in app.data.UserInfo, a different type from the app.model2.UserInfo
     * used elsewhere in this class.
     */
    public void queryUserInfo(String uid, final DataCallback<app.data.UserInfo> callback) {
        String url = ServerConfig.apiBaseUrl + "/user/ucenter/userinfo";
        String[] names = {"uid"};
        String[] values = {uid};
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null && holder.getValue() != null) {
                    callback.onData(new app.data.UserInfo(holder.getValue()));
                    return;
                }
                callback.onDataError("服务器响应异常！");
            }
        });
    }

    /**
     * Sends the apk id, gift id and code id to the report endpoint under the names "apkid", "gbid"
     * and "code_id". Result handling matches checkVerifyCode: an empty string on success, and an
     * early return when the failure was already reported.
     */
    public void reportGameBox(String apkId, String giftId, String codeId, final DataCallback<String> callback) {
        String url = ServerConfig.apiBaseUrl + "/user/game/gbreport";
        String[] names = {"apkid", "gbid", "code_id"};
        String[] values = {apkId, giftId, codeId};
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null) {
                    if (holder.isFlag()) {
                        callback.onData("");
                    }
                    return;
                }
                callback.onDataError("服务器响应异常！");
            }
        });
    }

    /**
     * Asks the server to send a phone verification code. The second argument travels under the
     * name "dirt". Reply handling is the same as in checkVerifyCode.
     */
    public void requestPhoneVerCode(String uid, String dirt, final DataCallback<String> callback) {
        String url = ServerConfig.apiBaseUrl + "/user/ucenter/sendPhoneVerCode";
        String[] names = {"uid", "dirt"};
        String[] values = {uid, dirt};
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null) {
                    if (holder.isFlag()) {
                        callback.onData("");
                    }
                    return;
                }
                callback.onDataError("服务器响应异常！");
            }
        });
    }

    /**
     * Logs in with the "login" action and the device identifiers. A reply whose "xsta" is "0"
     * becomes loginCode "failed" with the server message. Any other "xsta" value is treated as
     * success: the method builds a user from "xinfo", makes it the current user, stores it and
     * returns loginCode "success" with uname, uid, token and session. completeInfo also calls this
     * method to confirm a profile change.
     */
    public void login(String name, final String password, final ResponseCallback callback) {
        String imei = DeviceInfo.getImei(appContext);
        String wifiMac = DeviceInfo.getWifiMac(appContext);
        String versionCode = DeviceInfo.getVersionCode(appContext);
        String[] names = {"a", "xname", "xpass", "ximei", "xpn", "xwifimac", "xversioncode", "token",
                "xequipment", "xappkey", "channelId"};
        // Each value lines up by index with the name above it. "xpn" gets PayConfig.channelId,
        // while "channelId" gets DeviceInfo.getChannelId; "token" and "xequipment" are sent as
        // empty strings.
        String[] values = {"login", name, password, imei, PayConfig.channelId, wifiMac, versionCode, "", "",
                PayConfig.appId, DeviceInfo.getChannelId(appContext)};
        System.out.println("fuck 有" + DeviceInfo.getChannelId(appContext));
        requester.post(appContext,
                UrlConfig.userCenterUrl, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                JSONObject json = new JSONObject(value);
                                // getString throws when "xsta" is missing. The catch below then
                                // reports the generic network message rather than a login failure.
                                String xsta = json.getString("xsta");
                                JSONObject result = new JSONObject();
                                if (xsta.equals("0")) {
                                    String message = json.getString("message");
                                    result.put("loginCode", "failed");
                                    result.put("message", message);
                                } else {
                                    // "xinfo" is read with getString and parsed again. This works
                                    // when the server sends it either as an encoded JSON string or
                                    // as a nested object, because org.json returns a nested
                                    // object's JSON text from getString.
                                    JSONObject info = new JSONObject(json.getString("xinfo"));
                                    // xuid, xname, xsession, xavatar, xtoken and xphone are
                                    // required, and a missing one throws into the catch.
                                    // xuser_type is optional and leaves the user type null when
                                    // absent.
                                    String uid = info.getString("xuid");
                                    String uname = info.getString("xname");
                                    String session = info.getString("xsession");
                                    String avatar = info.getString("xavatar");
                                    String token = info.getString("xtoken");
                                    String phone = info.getString("xphone");
                                    System.out.println("phone******:" + phone);
                                    String userType = null;
                                    if (info.has("xuser_type")) {
                                        userType = info.getString("xuser_type");
                                    }
                                    System.out.println("userType:" + userType);
                                    // Coin defaults to 0.0 when absent, so the check on coin >= 0
                                    // further down passes and stores "0.0". A reply with coin 12
                                    // stores "12.0", since String.valueOf(double) always adds a
                                    // decimal part.
                                    double coin = 0.0;
                                    if (info.has("coin")) {
                                        coin = info.getDouble("coin");
                                    }
                                    // True only when "xmodify_pass" is present and equals "1". A
                                    // value of "0", or a missing key, gives false.
                                    boolean modifyPassword = info.has("xmodify_pass")
                                            && info.getString("xmodify_pass").equals("1");
                                    UserInfo user = new UserInfo();
                                    user.setUid(uid);
                                    user.setPhone(phone);
                                    user.setAvator(avatar);
                                    user.setName(uname);
                                    // The password kept locally is the one the caller entered, not
                                    // a value from the reply.
                                    user.setPass(password);
                                    user.setSession(session);
                                    user.setToken(token);
                                    user.setUserType(userType);
                                    user.setModify_password(modifyPassword);
                                    if (coin >= 0) {
                                        user.setMaYiCoin(String.valueOf(coin));
                                    }
                                    user.setLoginType("loginin");
                                    // 设置登录时间
                                    user.setLoginTime(TimeUtil.getTimestamp());
                                    PayLogger.getInstance().debug("登录之后的uid:" + uid);
                                    // Becomes the current user before the store and list updates,
                                    // so updateAccount, logout and phone binding that run later
                                    // act on this account.
                                    PayConfig.currentUser = user;
                                    // The store is queried with ValueEncoder's form of the uid,
                                    // which is the form the uid column holds.
                                    String encodedUid = ValueEncoder.encode(user.getUid());
                                    UserInfo storedUser = getDatabase().findCard("uid=?", new String[]{encodedUid});
                                    // An existing entry with a non-blank name is overwritten
                                    // through the store directly. If no such entry exists, or its
                                    // name is blank, the user is saved through the login checker
                                    // as a one-element list.
                                    if (storedUser != null && storedUser.getName() != null && storedUser.getName().trim().length() > 0) {
                                        getDatabase().save(user);
                                    } else {
                                        List<UserInfo> users = new ArrayList<UserInfo>();
                                        users.add(user);
                                        LoginCheckerFactory.getLoginChecker(getAppContext()).saveUserList(users, 6);
                                    }
                                    // Keeps the in-memory account list free of duplicate names.
                                    // The user goes to the front only if no entry has the same
                                    // name, and a same-name entry is left as it was, not replaced.
                                    // A null or empty list is replaced by a new list holding only
                                    // this user.
                                    List<UserInfo> loginUserList = PayConfig.loginUsers;
                                    if (loginUserList != null && loginUserList.size() > 0) {
                                        boolean isHas = false;
                                        for (int j = 0; j < PayConfig.loginUsers.size(); j++) {
                                            // 判断账号名是否相等
                                            if (PayConfig.loginUsers.get(j).getName().equals(user.getName())) {
                                                isHas = true;
                                            }
                                        }
                                        if (!isHas) {
                                            PayConfig.loginUsers.add(0, user);
                                        }
                                    } else {
                                        PayConfig.loginUsers = new ArrayList<UserInfo>();
                                        PayConfig.loginUsers.add(user);
                                    }
                                    result.put("loginCode", "success");
                                    result.put("uname", uname);
                                    result.put("uid", uid);
                                    result.put("token", token);
                                    result.put("session", session);
                                }
                                // The callback receives a JSONObject. completeInfo calls toString
                                // on it and parses it again.
                                callback.onResponse(result);
                            } else {
                                callback.onResponseError("服务器未响应，请稍后再试");
                            }
                        } catch (Exception e) {
                            // Any parse or storage exception ends as the generic network message,
                            // including one thrown after currentUser has already been replaced.
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    /**
     * 完善信息本地登陆验证
     */
    private void completeInfo(final String name, final String oldPass, final String pass, final String phone,
                              JSONObject result, final ResponseCallback callback) {
        // Decides what a profile change that did not return "xsta" "1" really means. With a
        // response, no new password and an 11-character trimmed phone, the change was phone-only,
        // so the server message is returned as completeCode "failed" without any login. With a new
        // password, a login attempt decides the outcome. In every other case the error is the
        // server message, or a no-response message when there was no reply.
        JSONObject object = new JSONObject();
        if (result != null && pass == null && phone != null && phone.trim().length() == 11) {
            PayLogger.getInstance().debug("完善信息失败，因为是只修改手机号，所以不做登录验证操作。");
            try {
                String message = result.getString("message");
                object.put("completeCode", "failed");
                object.put("message", message);
                callback.onResponse(object);
            } catch (Exception e) {
                PayLogger.getInstance().error("AccountBiz", e);
                callback.onResponseError(e.getMessage());
            }
        } else if (pass != null) {
            // Either branch yields the value of pass. When it differs from oldPass it is pass
            // itself, and otherwise oldPass equals pass.
            String loginPass = !pass.equals(oldPass) ? pass : oldPass;
            // Logs in with the current user's stored name, not the name argument. A successful
            // login shows the server accepted the new password, so the change is treated as
            // applied.
            login(PayConfig.currentUser.getName(), loginPass, new ResponseCallback() {
                @Override
                public void onResponse(Object obj) {
                    try {
                        String value = obj.toString();
                        JSONObject object = new JSONObject();
                        if (value != null) {
                            JSONObject json = new JSONObject(value);
                            String loginCode = json.getString("loginCode").trim();
                            // login reports success as the string "success" under "loginCode".
                            // Only then is the local account updated through updateAccount with
                            // the new password and phone.
                            if (loginCode.equals("success")) {
                                PayLogger.getInstance().debug("登录成功,说明完善信息其实是成功的。");
                                object.put("completeCode", "success");
                                PayConfig.currentUser.setLoginType("loginin");
                                updateAccount(name, pass, phone, PayConfig.currentUser);
                            } else {
                                // A failed login passes its message through as completeCode
                                // "failed", using the normal onResponse path rather than
                                // onResponseError.
                                PayLogger.getInstance().debug("登录失败，完善信息其实是失败的。");
                                String message = json.getString("message");
                                object.put("completeCode", "failed");
                                object.put("message", message);
                            }
                            callback.onResponse(object);
                        }
                    } catch (Exception ex) {
                        PayLogger.getInstance().error("AccountBiz", ex);
                        callback.onResponseError("网络出现异常，请稍后再试");
                    }
                }

                @Override
                public void onResponseError(Object err) {
                    callback.onResponseError(err);
                }
            });
        } else {
            // optString supplies the fallback text when the server reply has no "message".
            callback.onResponseError(result != null
                    ? result.optString("message", "网络出现异常，请稍后再试") : "服务器未响应，请稍后再试");
        }
    }

    @Override
    public void queryGiftGames(int page, int pageSize,
                                 String search, final DataCallback<List<ApkInfo>> callback) {
        // Lists games that have gift packs, one page at a time. A non-empty search ignores the
        // page arguments and always asks for page "1" with 30 items. For example, page 3 with
        // search "abc" still sends page=1, pagesize=30.
        String url = ServerConfig.apiBaseUrl + "/user/game/giftpack";
        String[] names;
        String[] values;
        if (TextUtils.isEmpty(search)) {
            names = new String[]{"page", "pagesize"};
            values = new String[]{String.valueOf(page), String.valueOf(pageSize)};
        } else {
            names = new String[]{"page", "pagesize", "search_content"};
            values = new String[]{"1", "30", search};
        }
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                // Needs the flag "1" and a "data" array. Array entries that are not JSON objects
                // are skipped, so the list can be shorter than the array.
                ResultHolder<JSONArray> holder = parseArrayResult(json, callback);
                if (holder != null && holder.getValue() != null) {
                    JSONArray data = holder.getValue();
                    List<ApkInfo> list = new ArrayList<>(data.length());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jObj = data.optJSONObject(i);
                        if (jObj != null) {
                            list.add(new ApkInfo(jObj));
                        }
                    }
                    callback.onData(list);
                } else {
                    callback.onDataError("服务器响应异常！");
                }
            }
        });
    }

    @Override
    public void queryGameGifts(String apkId,
                              final DataCallback<ApkGiftList> callback) {
        // Loads the gift details of one apk. A "data" object on success is wrapped in ApkGiftList,
        // and any other reply produces the generic error.
        String url = ServerConfig.apiBaseUrl + "/user/game/giftpackdetail";
        String[] names = new String[]{"apkid"};
        String[] values = new String[]{apkId};
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null && holder.getValue() != null) {
                    callback.onData(new ApkGiftList(holder.getValue()));
                } else {
                    callback.onDataError("服务器响应异常！");
                }
            }
        });
    }

    @Override
    public void fetchQuestions(final ResponseCallback callback) {

        // Builds the request for the question list. On a reply whose status is "1", each item of
        // "result" becomes a QuestionItem labelled Q1, Q2 and so on. Any other status still calls
        // onResponse with an empty list. A null reply calls neither callback method.
        String[] ns = null;
        String[] vs = null;
        try {
            ns = new String[]{"a"};
            vs = new String[]{UrlConfig.questionAction};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
        }
        requester.post(appContext,
                UrlConfig.processCoinUrl, ns, vs, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        if (obj != null) {
                            JSONArray jArray;
                            List<QuestionItem> list = new ArrayList<QuestionItem>();
                            String value = obj.toString();
                            try {
                                JSONObject json = new JSONObject(value);
                                // A missing "status" makes getString throw. The catch reports the
                                // JSONException object itself as the error.
                                if (json.getString("status") != null
                                        && json.getString("status").equals("1")) {
                                    jArray = json.getJSONArray("result");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jo = jArray.getJSONObject(i);
                                        QuestionItem question = new QuestionItem();
                                        // Labels count from one, so the first item is "Q1".
                                        question.setLabel(("Q" + (i + 1)));
                                        question.setQuestion(jo.getString("q"));
                                        question.setAnswer(jo.getString("a"));
                                        list.add(question);
                                    }
                                }
                                callback.onResponse(list);
                                // 解析失败
                            } catch (JSONException ex) {
                                callback.onResponseError(ex);
                                PayLogger.getInstance().error("AccountBiz", ex);
                            }
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void fetchAboutUs(final ResponseCallback callback) {
        String[] names = {"a"};
        String[] vs = {UrlConfig.aboutUsAction};
        requester.post(appContext,
                UrlConfig.processCoinUrl, names, vs, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        if (obj != null) {
                            JSONArray jArray;
                            List<QuestionItem> list = new ArrayList<QuestionItem>();
                            String value = obj.toString();
                            System.out.println(value);
                            JSONObject json;
                            try {
                                json = new JSONObject(value);
                                if (json.getString("status") != null
                                        && json.getString("status").equals("1")) {
                                    jArray = json.getJSONArray("result");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jo = jArray.getJSONObject(i);
                                        QuestionItem question = new QuestionItem();
                                        question.setQuestion(jo
                                                .getString("title") + ": ");
                                        question.setAnswer(jo
                                                .getString("content"));
                                        list.add(question);
                                    }
                                }
                                callback.onResponse(list);
                            } catch (JSONException ex) {
                                callback.onResponseError(ex);
                                PayLogger.getInstance().error("AccountBiz", ex);
                            }
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }

                });
    }

    @Override
    public void deleteAccount(String cardnum, String password,
                              String cardpassword, final ResponseCallback callback) {
        System.out.println("开始发送：");
        String[] names = {"cardpass"};
        String[] values = {cardpassword};
        requester.post(appContext,
                UrlConfig.myCardPayUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                System.out.println("sendInfoToServer:" + value);
                                JSONObject json = new JSONObject(value);
                                if (json.getString("status").equals("1")) {
                                    callback.onResponse(json);
                                } else {
                                    callback.onResponseError("系统正在维护升级,稍等一下再试吧");
                                }
                            } else {
                                callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });
    }

    @Override
    public void completeProfile(final String name, String oldpass,
                           final String newpass, String phoneOld, final String phone,
                           final ResponseCallback callback) {
        String imei = DeviceInfo.getImei(appContext);
        String wifiMac = DeviceInfo.getWifiMac(appContext);
        String versionCode = DeviceInfo.getVersionCode(appContext);
        String[] names = {"a", "xuid", "xname", "xoldpass", "xpass", "xphone",
                "ximei", "xpn", "xwifimac", "xversioncode", "token",
                "xequipment", "xappkey", "channelId"};

        // The phone is sent only when it is really new. An empty phone, or one equal to phoneOld,
        // goes out as null. updateAccount still receives the original phone argument.
        String newPhone = phone;
        if (phone != null) {
            if (phone.equals("") || phone.equals(phoneOld)) {
                newPhone = null;
            }
        }
        // xname is always sent as null, and the uid comes from the current user. A null oldpass or
        // newpass is passed through unchanged.
        String[] values = {"manage", PayConfig.currentUser.getUid(), null, oldpass,
                newpass, newPhone, imei, PayConfig.channelId, wifiMac,
                versionCode, "", "", PayConfig.appId,
                DeviceInfo.getChannelId(appContext)};

        requester.post(appContext,
                UrlConfig.personUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            System.out.println("account:" + obj.toString());
                            String value = obj.toString();
                            if (value != null) {
                                PayLogger.getInstance().debug("完善信息:" + value);
                                JSONObject json = new JSONObject(value);
                                String xsta = json.getString("xsta");
                                JSONObject result = new JSONObject();
                                if (xsta.equals("1")) {
                                    PayLogger.getInstance().debug("完善信息成功");
                                    result.put("completeCode", "success");
                                    PayConfig.currentUser.setLoginType("loginin");
                                    updateAccount(name, newpass, phone, PayConfig.currentUser);
                                    callback.onResponse(result);
                                } else {
                                    // The whole reply goes to completeInfo so it can read
                                    // "message" from it.
                                    completeInfo(name, oldpass, newpass,
                                            phone, json, callback);
                                }
                            } else {
                                completeInfo(name, oldpass, newpass, phone,
                                        null, callback);
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void changePassword(final String uid, final String oldpass, final String pass,
                                final ResponseCallback callback) {
        // The user is taken when the call is made, and updateAccount later applies the new
        // password to that object, while the type and modify flag are set on whatever currentUser
        // is when the reply arrives.
        final UserInfo user = PayConfig.currentUser;
        Map<String, String> map = new HashMap<String, String>();
        map.put("xpass", pass);
        map.put("xoldpass", oldpass);
        map.put("xuid", uid);
        String info = Signer.sign(new JSONObject(map).toString());
        String names[] = {"info"};
        String values[] = {info};
        requester.post(appContext,
                UrlConfig.passwdManageUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        if (result != null) {
                            String value = result.toString();
                            System.out.println("result:" + value);
                            JSONObject jsonResult;
                            try {
                                jsonResult = new JSONObject(value);
                                String xsta = jsonResult.getString("xsta");
                                // On success the account becomes a "normal" user whose password
                                // counts as changed, and updateAccount stores the new password and
                                // keeps the existing phone.
                                if (xsta != null && xsta.equals("1")) {
                                    PayConfig.currentUser.setUserType("normal");
                                    PayConfig.currentUser.setModify_password(true);
                                    updateAccount(user.getName(), pass, user.getPhone(), user);
                                    callback.onResponse(jsonResult);
                                } else {
                                    // A failure without "message" throws. The catch then reports
                                    // the raw response object instead of a message.
                                    callback.onResponseError(jsonResult.getString("message"));
                                }
                                // 解析失败
                            } catch (JSONException ex) {
                                callback.onResponseError(result);
                                PayLogger.getInstance().error(
                                        "PaymentCenterModifyPwd", ex);
                            }
                        } else {
                            callback.onResponseError("服务器返回数据为空!");
                        }
                    }

                    @Override
                    public void onLoadError(Object result) {
                        callback.onResponseError(result);
                    }
                });
    }

    @Override
    public void register(final String name, final String password,
                              String phone, final ResponseCallback callback) {
        String imei = DeviceInfo.getImei(appContext);
        String wifiMac = DeviceInfo.getWifiMac(appContext);
        String versionCode = DeviceInfo.getVersionCode(appContext);
        String[] names = {"a", "xname", "xpass", "xphone", "xpn", "ximei",
                "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        // The name, password and phone arguments fill slots 1 to 3, matching "xname", "xpass" and
        // "xphone".
        String[] values = {"reg", name, password, phone, PayConfig.channelId,
                imei, wifiMac, versionCode, "", "", PayConfig.appId,
                DeviceInfo.getChannelId(appContext)};
        requester.post(appContext,
                UrlConfig.userCenterUrl, names, values,
                new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String result = obj.toString();
                                if (result != null) {
                                    JSONObject resultObj = new JSONObject();
                                    JSONObject json = new JSONObject(result);
                                    String xsta = json.getString("xsta");
                                    // "xsta" "0" becomes registCode "failed" with the server
                                    // message. Any other value continues as a successful
                                    // registration.
                                    if (xsta.equals("0")) {
                                        String message = json
                                                .getString("message");
                                        resultObj.put("registCode", "failed");
                                        resultObj.put("message", message);
                                    } else {
                                        JSONObject info = new JSONObject(
                                                json.getString("xinfo"));
                                        String uid = info.getString("xuid");
                                        String uname = info.getString("xname");
                                        String session = info
                                                .getString("xsession");
                                        String avatar = info.getString("xavatar");
                                        String token = info.getString("xtoken");
                                        // coin defaults to 0.0 when the key is missing, so the
                                        // balance is stored as "0.0" in that case.
                                        double coin = 0.0;
                                        if (info.has("coin")) {
                                            coin = info.getDouble("coin");
                                        }
                                        UserInfo user = new UserInfo();
                                        user.setUid(uid);
                                        user.setAvator(avatar);
                                        user.setName(uname);
                                        user.setPass(password);
                                        user.setSession(session);
                                        user.setToken(token);
                                        user.setLoginType("loginin");
                                        user.setUserType("normal");
                                        // 设置登录时间
                                        user.setLoginTime(TimeUtil.getTimestamp());
                                        user.setModify_password(false);
                                        if (coin >= 0) {
                                            user.setMaYiCoin(String.valueOf(coin));
                                        }
                                        PayLogger.getInstance().debug(
                                                "uid到底是" + uid);
                                        PayConfig.currentUser = user;
                                        List<UserInfo> users = new ArrayList<UserInfo>();
                                        users.add(user);
                                        LoginCheckerFactory.getLoginChecker(appContext).saveUserList(users, 6);
                                        PayConfig.currentUser = user;
                                        // Duplicate handling matches login: a name already in
                                        // loginUsers leaves the list unchanged, and a new name is
                                        // inserted at index 0.
                                        List<UserInfo> loginUserList = PayConfig.loginUsers;
                                        if (loginUserList != null
                                                && loginUserList.size() > 0) {
                                            boolean isHas = false;
                                            for (int j = 0; j < PayConfig.loginUsers
                                                    .size(); j++) {
                                                UserInfo userInfo = PayConfig.loginUsers
                                                        .get(j);
                                                // 判断账号名是否相等
                                                if (userInfo.getName().equals(
                                                        user.getName())) {
                                                    isHas = true;
                                                }
                                            }
                                            if (!isHas) {
                                                PayConfig.loginUsers.add(0, user);
                                            }
                                        } else {
                                            PayConfig.loginUsers = new ArrayList<UserInfo>();
                                            PayConfig.loginUsers.add(user);
                                        }
                                        // The success object uses the key "registCode" rather than
                                        // "loginCode", with the same uname, uid, token and session
                                        // fields.
                                        resultObj.put("registCode", "success");
                                        // 准备传回至游戏的数据
                                        resultObj.put("uname", uname);
                                        resultObj.put("uid", uid);
                                        resultObj.put("token", token);
                                        resultObj.put("session", session);
                                    }
                                    callback.onResponse(resultObj);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onLoadError(Object result) {
                        callback.onResponseError(result);
                    }
                });
    }

    @Override
    public void bindPhone(String uid, String num, String code,
                             final ResponseCallback callback) {
        // Binds a phone to the account. The stored password is first encrypted, then encoded. If
        // encrypt throws, pwd keeps the raw password; if encode throws, pwd keeps the encrypted
        // but unencoded value.
        final UserInfo user = PayConfig.currentUser;
        String pwd = user.getPass();
        try {
            pwd = CoinCipher.encrypt(pwd);
            pwd = CoinCipher.encode(pwd);
        } catch (Exception e) {
            user.getPass();
        }
        final String phone = num;
        String names[] = {"a", "uid", "phone", "vercode", "pwd"};
        // The uid argument is sent as-is, while the password always comes from the current user
        // captured above.
        String values[] = {"bindphone", uid, phone, code, pwd};
        requester.post(appContext,
                UrlConfig.processCoinUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                System.out.println("bindphone:" + value);
                                JSONObject json = new JSONObject(value);
                                // On status "1", updateAccount stores the new phone and keeps the
                                // user's existing name and password.
                                if (json.getString("status").equals("1")) {
                                    // 更新账户信息
                                    updateAccount(user.getName(), user.getPass(), phone, user);
                                    callback.onResponse(json);
                                } else {
                                    String message = "验证码错误,请核对后重新验证~";
                                    // The error text comes from "result" when the reply has one.
                                    // Otherwise a default verification-code message is used.
                                    if (json.has("result")) {
                                        message = json.getString("result");
                                    }
                                    callback.onResponseError(message);

                                }
                            } else {
                                callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧~");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧~");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧~");
                    }
                });
    }

    @Override
    public List<Object> fetchChargeRecords(final String uid, String type,
                                            String start, String offset, final ResponseCallback callback) {
        System.out.println("uid:" + uid);
        String[] ns = null;
        String[] vs = null;
        try {
            ns = new String[]{"a", "uid", "type", "start", "offset"};
            vs = new String[]{UrlConfig.chargeListAction, uid, type, start,
                    offset};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
        }
        requester.post(appContext,
                UrlConfig.processCoinUrl, ns, vs, new LoadCallback() {

                    // 加载成功
                    @Override
                    public void onLoaded(Object obj) {
                        JSONObject json;
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                json = new JSONObject(value);
                                String status = json.getString("status");
                                // Status "1" passes the whole JSON. Status "0" with an empty
                                // "result" array calls onResponse with null, which means no
                                // records. For example, {"status":"0","result":[]} yields null.
                                // Any other reply is passed to onResponseError as the raw object.
                                if (status != null && status.equals("1")) {
                                    callback.onResponse(json);
                                } else if (status != null && status.equals("0") && json.getJSONArray("result") != null
                                        && json.getJSONArray("result").length() <= 0) {
                                    callback.onResponse(null);
                                } else {
                                    callback.onResponseError(obj);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError(ex.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
        return null;
    }

    @Override
    public void autoRegister(final ResponseCallback callback) {
        String imei = DeviceInfo.getImei(appContext);
        String wifiMac = DeviceInfo.getWifiMac(appContext);
        String versionCode = DeviceInfo.getVersionCode(appContext);
        String[] names = {"a", "ximei", "xwifimac", "xversioncode", "token",
                "xequipment", "xappkey", "channelId"};
        String[] values = {"randreg", imei, wifiMac, versionCode, "", "", PayConfig.appId,
                DeviceInfo.getChannelId(appContext)};
        requester.post(appContext,
                UrlConfig.userCenterUrl, names, values,
                new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String result = obj.toString();
                                JSONObject resultObj = new JSONObject();
                                JSONObject json = new JSONObject(result);
                                String xsta = json.getString("xsta");
                                // "xsta" "0" becomes autoRegistCode "failed" with the server
                                // message. Any other value is treated as success.
                                if (xsta.equals("0")) {
                                    resultObj.put("autoRegistCode", "failed");
                                    resultObj.put("message",
                                            json.getString("message"));
                                } else {
                                    JSONObject info = new JSONObject(
                                            json.getString("xinfo"));
                                    String uid = info.getString("xuid");
                                    String uname = info.getString("xname");
                                    String session = info.getString("xsession");
                                    // Unlike login and register, the password stored locally here
                                    // comes from the server reply.
                                    String password = info.getString("xpass");
                                    String avatar = info.getString("xavatar");
                                    String token = info.getString("xtoken");
                                    double coin = 0.0;
                                    if (info.has("coin")) {
                                        coin = info.getDouble("coin");
                                    }
                                    UserInfo user = new UserInfo();
                                    user.setUid(uid);
                                    user.setAvator(avatar);
                                    user.setName(uname);
                                    user.setPass(password);
                                    user.setSession(session);
                                    user.setToken(token);
                                    user.setLoginType("loginin");
                                    user.setUserType("auto");
                                    user.setModify_password(false);
                                    user.setPhone("");

                                    // 设置登录时间
                                    user.setLoginTime(TimeUtil.getTimestamp());
                                    if (coin >= 0) {
                                        user.setMaYiCoin(String.valueOf(coin));
                                    }
                                    PayConfig.currentUser = user;
                                    String encodedUid = ValueEncoder.encode(user
                                            .getUid());
                                    UserInfo storedUser = getDatabase().findCard(
                                            "uid=?", new String[]{encodedUid});
                                    // The same store-or-checker choice as login: an existing entry
                                    // with a non-blank name is overwritten, and otherwise the user
                                    // is saved as a one-element list.
                                    if (storedUser != null && storedUser.getName() != null && storedUser.getName().trim().length() > 0) {
                                        getDatabase().save(user);
                                    } else {
                                        List<UserInfo> users = new ArrayList<UserInfo>();
                                        users.add(user);
                                        LoginCheckerFactory.getLoginChecker(appContext).saveUserList(users, 6);
                                    }
                                    List<UserInfo> loginUserList = PayConfig.loginUsers;
                                    if (loginUserList != null
                                            && loginUserList.size() > 0) {
                                        boolean isHas = false;
                                        for (int j = 0; j < PayConfig.loginUsers
                                                .size(); j++) {
                                            UserInfo userInfo = PayConfig.loginUsers
                                                    .get(j);
                                            // 判断账号名是否相等
                                            if (userInfo.getName().equals(
                                                    user.getName())) {
                                                isHas = true;
                                            }
                                        }
                                        if (!isHas) {
                                            PayConfig.loginUsers.add(0, user);
                                        }
                                    } else {
                                        PayConfig.loginUsers = new ArrayList<UserInfo>();
                                        PayConfig.loginUsers.add(user);
                                    }
                                    // Success fields match login, under the key "autoRegistCode".
                                    resultObj.put("autoRegistCode", "success");
                                    // 准备传回至游戏的数据
                                    resultObj.put("uname", uname);
                                    resultObj.put("uid", uid);
                                    resultObj.put("token", token);
                                    resultObj.put("session", session);
                                }
                                callback.onResponse(resultObj);
                            } else {
                                callback.onResponseError("服务器未响应，请稍后再试");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void rechargeCard(final String uid, final String cardPassword, final ResponseCallback callback) {
        final String secretkey = PrefsStore.getInstance(appContext).getString(
                "coin_pri_key", "");
        final CoinCipher cipher = new CoinCipher(secretkey);
        String names[] = null;
        String values[] = null;
        try {
            // If any encryption step throws, the error is reported and the method returns before
            // posting, so the callback is called exactly once.
            names = new String[]{cipher.encryptParam("a"),
                    cipher.encryptParam("uid"), cipher.encryptParam("card_pass")};
            System.out.println(UrlConfig.myCardAction + ","
                    + PayConfig.currentUser.getUid());
            values = new String[]{cipher.encryptParam(UrlConfig.myCardAction),
                    cipher.encryptParam(PayConfig.currentUser.getUid()),
                    cipher.encryptParam(cardPassword)};
            // Debug log of the encrypted request, with the card password value replaced by
            // asterisks.
            Log.d("111000111", UrlConfig.coinProcessUrl + "?" + cipher.encryptParam("a") + "=" + cipher.encryptParam(UrlConfig.myCardAction) + "&" + cipher.encryptParam("uid") + "=" + cipher.encryptParam(PayConfig.currentUser.getUid()) + "&" + cipher.encryptParam("card_pass") + "=***");
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
            callback.onResponseError(ex.getMessage());
            return;
        }
        requester.post(appContext,
                UrlConfig.coinProcessUrl, names, values,
                new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        try {
                            if (result != null) {
                                System.out.println("蚂蚁卡充值：" + result.toString());
                                String value = result.toString();
                                JSONObject json = new JSONObject(value);
                                String status = json.getString("status");
                                // Status "1" must carry a numeric "coin". A value of zero or more
                                // is delivered as a Double through onResponse, and a negative
                                // value is reported as a failed recharge.
                                if (status != null && status.equals("1")) {
                                    double coin = json.getDouble("coin");
                                    if (coin >= 0) {
                                        callback.onResponse(coin);
                                    } else {
                                        callback.onResponseError("蚂蚁卡充值失败,请联系客服");
                                    }
                                } else {
                                    // A failure reply without "message" throws. The catch then
                                    // reports the exception message instead.
                                    String message = json.getString("message");
                                    callback.onResponseError(message);
                                }
                            } else {
                                callback.onResponseError("蚂蚁卡充值失败，服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            System.out.println("蚂蚁卡充值失败：" + e);
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError(e.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void payWithCoin(String uid, String orderId, String productName, String productDesc,
                        String productPrice, String payType, String extraInfo,
                        final ResponseCallback callback) {
        final String secretkey = PrefsStore.getInstance(appContext).getString(
                "coin_pri_key", "");
        new CoinCipher(secretkey);
        String names[] = null;
        String values[] = null;
        try {
            // The final null argument is passed as the last parameter of getMobileInfo.
            String mobileInfo = DeviceInfo.getMobileInfo(appContext, PayConfig.orderId,
                    PayConfig.payType, PayConfig.productName, PayConfig.productPrice,
                    PayConfig.productDesc, null);
            names = new String[]{"a", "mobileinfo"};
            values = new String[]{UrlConfig.coinUseAction, mobileInfo};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
        }
        requester.post(appContext,
                UrlConfig.coinProcessUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        try {
                            if (result != null) {
                                PayLogger.getInstance().debug("payMayiCoin：" + result.toString());
                                String value = result.toString();
                                JSONObject json = new JSONObject(value);
                                String status = json.getString("status");
                                if (status != null && status.equals("1")) {
                                    double coin = json.getDouble("coin");
                                    if (coin >= 0) {
                                        callback.onResponse(coin);
                                    } else {
                                        callback.onResponseError("蚂蚁币余额获取失败");
                                    }
                                } else {
                                    String message = json.getString("message");
                                    callback.onResponseError(message);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError(e.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void updatePayPassword(String uid, String name, String payPassword, final ResponseCallback callback) {
        String names[] = {"a", "uid", "uname", "paypass"};
        String values[] = {UrlConfig.payPassAction, uid, name, payPassword};
        requester.post(appContext, UrlConfig.coinProcessUrl, names, values, new LoadCallback() {
            @Override
            public void onLoaded(Object result) {
                try {
                    // String.valueOf turns a null reply into the text "null", which fails to parse
                    // and reaches the JSONException branch.
                    JSONObject json = new JSONObject(String.valueOf(result));
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" is treated as a failure, and its error message can be empty.
                    if ("1".equals(json.optString("status"))) {
                        callback.onResponse(json);
                    } else {
                        callback.onResponseError(json.optString("message"));
                    }
                } catch (JSONException e) {
                    callback.onResponseError(e.getMessage());
                }
            }

            @Override
            public void onLoadError(Object error) {
                callback.onResponseError(error);
            }
        });
    }

    @Override
    public void sendFeedback(final String question, final String url,
                             int contactType, final String contact, final ResponseCallback callback) {
        String appkey = PayConfig.appId;
        String names[] = {"a", "question", "appkey", "url",
                contactType == 0 ? "qq" : contactType == 1 ? "phone" : contactType == 2 ? "email"
                        : ""};
        String values[] = {"sdkFeedback", question, appkey, url, contact};
        requester.post(appContext,
                UrlConfig.incrementUrl, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                System.out.println("qus:" + value);
                                // json解析obj数据
                                JSONObject json = new JSONObject(value);
                                // Any status other than "1" reports a maintenance message. A
                                // missing "status" throws into the JSONException branch, which
                                // reports the same text.
                                if (json.getString("status").equals("1"))
                                    callback.onResponse(json);
                                else
                                    callback.onResponseError("系统正在维护升级,稍等一下再试吧");

                            } else
                                callback.onResponseError(null);

                        } catch (JSONException e) {
                            callback.onResponseError("系统正在维护升级,稍等一下再试吧");
                            PayLogger.getInstance().error(
                                    "AccountBiz->sendFQSToServer", e);
                        }
                    }

                    @Override
                    public void onLoadError(Object obj) {
                        callback.onResponseError(obj);
                        // Load failures are also logged as a warning together with the error
                        // object.
                        PayLogger.getInstance().warn(
                                "AccountBiz->sendFQSToServer-onFail:" + obj);
                    }
                });
    }

    @Override
    public void queryEvents(int page, int pageSize,
                          String search, final DataCallback<List<PromotionInfo>> callback) {
        String url = ServerConfig.apiBaseUrl + "/user/game/eventlist";
        String[] names;
        String[] values;
        if (TextUtils.isEmpty(search)) {
            names = new String[]{"page", "size"};
            values = new String[]{String.valueOf(page), String.valueOf(pageSize)};
        } else {
            names = new String[]{"page", "size", "search_content"};
            values = new String[]{"1", "30", search};
        }
        postJson(url, names, values, callback, new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                ResultHolder<JSONObject> holder = parseObjectResult(json, callback);
                if (holder != null && holder.getValue() != null) {
                    JSONObject result = holder.getValue();
                    // Events sit in the "list" array inside the "data" object. When "list" is
                    // missing, the call falls through to the generic error.
                    JSONArray data = result.optJSONArray("list");
                    if (data != null) {
                        List<PromotionInfo> list = new ArrayList<>(data.length());
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.optJSONObject(i);
                            if (jObj != null) {
                                list.add(new PromotionInfo(jObj));
                            }
                        }
                        callback.onData(list);
                        return;
                    }
                }
                callback.onDataError("服务器响应异常！");
            }
        });
    }

    /**
     * Shared reply check for endpoints whose "data" is an array. A null json gives a null holder.
     * Otherwise the flag is true only when "xsta" is exactly "1", and the holder then carries the
     * "data" array, or null when that key is missing or not an array. On failure the message is
     * recorded in the holder and sent to dataCallback at once, so the caller receives a holder
     * whose flag is false and whose value is null.
     */
    private <Data> ResultHolder<JSONArray> parseArrayResult(JSONObject json, DataCallback<List<Data>> dataCallback) {
        ResultHolder<JSONArray> holder = null;
        if (json != null) {
            holder = new ResultHolder<>();
            String xsta = json.optString("xsta");
            // Comparing with "1".equals works on the result of optString, which returns an empty
            // string for a missing "xsta" and so gives false.
            holder.setFlag("1".equals(xsta));
            if (holder.isFlag()) {
                holder.setValue(json.optJSONArray("data"));
            } else {
                String msg = json.optString("message");
                holder.onMessage(msg);
                dataCallback.onDataError(msg);
            }
        }
        return holder;
    }

    /**
     * Object version of parseArrayResult: the same flag rule and the same immediate error report,
     * with "data" read as a JSON object.
     */
    private <Data> ResultHolder<JSONObject> parseObjectResult(JSONObject json, DataCallback<Data> dataCallback) {
        ResultHolder<JSONObject> holder = null;
        if (json != null) {
            holder = new ResultHolder<>();
            String xsta = json.optString("xsta");
            holder.setFlag("1".equals(xsta));
            if (holder.isFlag()) {
                holder.setValue(json.optJSONObject("data"));
            } else {
                String msg = json.optString("message");
                holder.onMessage(msg);
                dataCallback.onDataError(msg);
            }
        }
        return holder;
    }

    /**
     * 执行json异步请求
     */
    private <Data> void postJson(String url, String names[], String values[],
                                 final DataCallback<Data> dataCallback, final JsonCallback jsonCallback) {
        // Posts the request and converts the reply body into a JSONObject for jsonCallback. A
        // blank or non-JSON body becomes null, which the parse helpers treat as no usable
        // response. A load failure goes straight to dataCallback with a network message, and
        // jsonCallback is not called.
        requester.post(appContext,
                url, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        JSONObject json = null;
                        String result = obj.toString();
                        // TextUtils.isEmpty keeps an empty body from reaching the JSONObject
                        // constructor. That case, and a parse failure, both leave json null.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                json = null;
                            }
                        }
                        if (jsonCallback != null) jsonCallback.onResult(json);
                    }

                    @Override
                    public void onLoadError(Object obj) {
                        dataCallback.onDataError("当前网络可能不太稳定！");
                    }
                });
    }

    @Override
    public void fetchPayRecords(String uid, String type, String start, String offset,
                               final ResponseCallback callback) {
        String[] ns = null;
        String[] vs = null;
        try {
            ns = new String[]{"a", "uid", "type", "start", "offset"};
            vs = new String[]{UrlConfig.payListAction, uid, type, start, offset};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
        }
        requester.post(appContext,
                UrlConfig.processCoinUrl, ns, vs, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        JSONObject json;
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                System.out.println("消费记录：" + value);
                                json = new JSONObject(value);
                                String status = json.getString("status");
                                if (status != null && status.equals("1")) {
                                    callback.onResponse(json);
                                } else if (status != null && status.equals("0") && json.getJSONArray("result") != null
                                        && json.getJSONArray("result").length() <= 0) {
                                    callback.onResponse(null);
                                } else {
                                    callback.onResponseError(obj);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError(ex.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });
    }

    @Override
    public void sendCode(String uid, String phone, final ResponseCallback callback) {
        UserInfo user = PayConfig.currentUser;
        String names[] = {"a", "uid", "dirt"};
        String values[] = {"sendPhoneVerifyCode", user.getUid(), phone};
        requester.post(appContext,
                UrlConfig.processCoinUrl, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object result) {
                        try {
                            if (result != null) {
                                String value = result.toString();
                                System.out.println("getValidCode:" + value);
                                JSONObject json = new JSONObject(value);
                                String status = json.getString("status");
                                if (status.equals("1")) {
                                    callback.onResponse(json);
                                } else {
                                    callback.onResponseError("系统正在维护升级,稍等一下再试吧");
                                }
                            } else {
                                callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });
    }

    @Override
    public void unbindPhone(String uid, String phone, String code,
                              final ResponseCallback callback) {
        String pwd = null;
        UserInfo user = PayConfig.currentUser;
        pwd = user.getPass();
        try {
            pwd = CoinCipher.encode(CoinCipher.encrypt(pwd));
        } catch (Exception e) {
            pwd = user.getPass();
        }
        String names[] = {"a", "uid", "phone", "vercode", "pwd"};
        String values[] = {"unBindPhone", uid, phone, code, pwd};
        requester.post(appContext,
                UrlConfig.processCoinUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                System.out.println("releasePhone:" + value);
                                JSONObject json = new JSONObject(value);
                                // On status "1", updateAccount receives " " as the phone. That
                                // passes the non-empty check, so the local phone is set to a
                                // single space.
                                if (json.getString("status").equals("1")) {
                                    // 更新账户信息
                                    updateAccount(user.getName(), user.getPass(), " ", user);
                                    callback.onResponse(json);
                                } else {
                                    callback.onResponseError("系统正在维护升级,稍等一下再试吧");
                                }
                            } else {
                                callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });
    }

    @Override
    public void logout(String name, final ResponseCallback callback) {
        String imei = DeviceInfo.getImei(appContext);
        String wifiMac = DeviceInfo.getWifiMac(appContext);
        String version = DeviceInfo.getVersionCode(appContext);
        String session = PayConfig.currentUser.getSession();
        String names[] = {"a", "xsession", "ximei", "xwifimac",
                "xversioncode", "token", "xappkey", "channelId"};
        String values[] = {"loginout", session, imei, wifiMac, version, "",
                PayConfig.appId, DeviceInfo.getChannelId(appContext)};
        requester.post(appContext,
                UrlConfig.userCenterUrl, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        try {
                            if (obj != null) {
                                String value = obj.toString();
                                JSONObject json = new JSONObject(value);
                                String xsta = json.getString("xsta");
                                JSONObject result = new JSONObject();
                                if (xsta.equals("0")) {
                                    result.put("loginOutCode", "failed");
                                } else {
                                    result.put("loginOutCode", "success");
                                    result.put("uid", PayConfig.currentUser.getUid());
                                    result.put("uname",
                                            PayConfig.currentUser.getName());
                                    PayConfig.currentUser.setLoginType("loginout");
                                    // 保存账号信息
                                    PayLogger.getInstance().debug("获取登陆过的帐号信息");
                                    // The account list is reloaded from a store newly created
                                    // through ProviderFactory, not from the static database field.
                                    // It replaces PayConfig.loginUsers only when it holds at least
                                    // one user, and otherwise the existing list is kept.
                                    List<UserInfo> users = ProviderFactory
                                            .createByType(0, getAppContext()).getAll();
                                    if (users != null && users.size() > 0) {
                                        PayConfig.loginUsers = users;
                                    }
                                    // 排序
                                    UserManager
                                            .sortByLoginTime(PayConfig.loginUsers);
                                    LoginCheckerFactory.getLoginChecker(getAppContext()).saveUser(PayConfig.currentUser, 6);
                                }
                                callback.onResponse(result);
                            } else {
                                callback.onResponseError("服务器未响应，请稍后再试");
                            }
                        } catch (Exception ex) {
                            PayLogger.getInstance().error("AccountBiz", ex);
                            callback.onResponseError("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }

                });
    }

    @Override
    public void requestMaYiCoin(final String uid, final ResponseCallback callback) {
        final String secretkey = PrefsStore.getInstance(appContext).getString(
                "coin_pri_key", "");
        final CoinCipher cipher = new CoinCipher(secretkey);
        System.out.println("mayiCointUrl:" + UrlConfig.coinGetAction); // 获取蚂蚁币
        String names[] = null;
        String values[] = null;
        try {
            names = new String[]{"a", "uid"};
            values = new String[]{UrlConfig.coinGetAction, uid};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
        }
        requester.post(appContext,
                UrlConfig.coinProcessUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        try {
                            if (result != null) {
                                String value = result.toString();
                                JSONObject json = new JSONObject(value);
                                String status = json.getString("status");
                                if (status != null && status.equals("1")) {
                                    double coin = json.getDouble("coin");
                                    if (coin >= 0) {
                                        callback.onResponse(coin);
                                    } else {
                                        callback.onResponseError("蚂蚁币余额获取失败");
                                    }
                                } else {
                                    String message = json.getString("message");
                                    callback.onResponseError(message);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError(e.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });

    }

    @Override
    public void fetchUpgradeRate(Context context, final ResponseCallback callback) {

        String versionCodeText = null;
        String versionName = null;
        String names[] = null;
        String values[] = null;
        try {
            versionCodeText = PayConfig.versionCodeText;
            versionName = PayConfig.sdkVersion;
            names = new String[]{"a", "versionCode", "versionName"};
            values = new String[]{"upstatistical", versionCodeText, versionName};
        } catch (Exception e) {
            PayLogger.getInstance().error("AccountBiz", e);
        }
        requester.post(context,
                UrlConfig.userCenterUrl, names, values, new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        if (obj != null) {
                            String content = obj.toString();
                            try {
                                JSONObject jo = new JSONObject(content);
                                // Status "1" passes the JSON to onResponse, and any other status
                                // passes the same JSON to onResponseError. A null reply calls
                                // neither method.
                                if (jo.getString("status") != null
                                        && jo.getString("status").equals("1")) {
                                    callback.onResponse(jo);
                                } else {
                                    callback.onResponseError(jo);
                                }
                            } catch (JSONException e) {
                                callback.onResponseError(e);
                                PayLogger.getInstance().error("AccountBiz", e);
                            }
                        }

                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }

                });
    }

    @Override
    public void clearCache(final ResponseCallback callback) {
        UserInfo user = PayConfig.currentUser;
        String names[] = {"a"};
        String values[] = {"mumayiurls"};
        requester.post(appContext,
                UrlConfig.processCoinUrl, names, values,
                new LoadCallback() {
                    @Override
                    public void onLoaded(Object result) {
                        try {
                            if (result != null) {
                                String value = result.toString();
                                System.out.println("urltest:" + value);
                                JSONObject json = new JSONObject(value);
                                callback.onResponse(json);
                            } else {
                                callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError(error);
                    }
                });

    }

    @Override
    public void rechargeCoin(String uid, String coin, String orderId,
                             final ResponseCallback callback) {
        final String secretkey = PrefsStore.getInstance(appContext).getString(
                "coin_pri_key", "");

        final CoinCipher cipher = new CoinCipher(secretkey);
        String names[] = null;
        String values[] = null;
        try {
            names = new String[]{cipher.encryptParam("a"),
                    cipher.encryptParam("uid"),
                    cipher.encryptParam("add_coin"),
                    cipher.encryptParam("orderId")};
            values = new String[]{cipher.encryptParam(UrlConfig.coinAddAction),
                    cipher.encryptParam(PayConfig.currentUser.getUid()),
                    cipher.encryptParam(coin), cipher.encryptParam(orderId)};
        } catch (Exception ex) {
            PayLogger.getInstance().error("AccountBiz", ex);
            callback.onResponseError(ex.getMessage());
            return;
        }
        requester.post(appContext,
                UrlConfig.coinProcessUrl, names, values, new LoadCallback() {

                    @Override
                    public void onLoaded(Object result) {
                        try {
                            System.out.println("\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                            if (result != null) {
                                String value = result.toString();
                                JSONObject json = new JSONObject(value);
                                String status = json.getString("status");
                                // Status "1" with a non-negative "coin" returns that amount as a
                                // Double, and a negative amount is reported as a failure.
                                if (status != null && status.equals("1")) {
                                    double coin = json.getDouble("coin");
                                    if (coin >= 0) {
                                        callback.onResponse(coin);
                                    } else {
                                        callback.onResponseError("蚂蚁币获取失败");
                                    }
                                } else {
                                    String message = json.getString("message");
                                    callback.onResponseError(message);
                                }
                            } else {
                                callback.onResponseError("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PayLogger.getInstance().error("AccountBiz", e);
                            callback.onResponseError(e.getMessage());
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        System.out.println("增加蚂蚁币失败");
                        callback.onResponseError(error);
                    }
                });
    }

    /**
     * 查询手机绑定信息
     */
    @Override
    public void checkBind(final ResponseCallback callback) {
        // Asks the payment server for the phone binding with bindinfo=phone. Status "1" passes the
        // raw reply object on, not the parsed JSON, so the caller must parse it again. Any other
        // status reports a parameter-error message.
        String[] ns = {"bindinfo"};
        String[] vs = {"phone"};
        String url = ServerConfig.paymentBaseUrl + "/payment/common/bindinfo.php";
        requester.post(appContext, url, ns, vs,
                new LoadCallback() {
                    @Override
                    public void onLoaded(Object obj) {
                        String json = obj.toString();
                        try {
                            JSONObject jobj = new JSONObject(json);
                            if (jobj.getString("status").equals("1")) {
                                callback.onResponse(obj);
                            } else {

                                callback.onResponseError("参数错误,稍等一下再试吧");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadError(Object error) {
                        callback.onResponseError("网络不给力,检查一下网络或者一会儿再试吧");
                    }

                });
    }
}
