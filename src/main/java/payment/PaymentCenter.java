/*
 * Acts as a process-wide singleton that configures the payment SDK, finds its API domains, and
 * checks for, downloads and installs an update of the host app. getInstance must run first,
 * because it stores the static appContext that the constructor and every later call read. The
 * constructor then creates the main-thread handler and the preference store, which are shared
 * through static fields. initialize fills PayConfig and starts the upgrade check, whose reply
 * either queues the APK on DownService or reports activation; the service's listener passes the
 * saved file to MainHandler for installation. When the check fails, fetchDomains refreshes the
 * stored and ServerConfig domains, and it moves to the spare domain service at most once per
 * chain.
 */
package payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentuserinfo.JurisdictionActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ActionCallback;
import account.ActionListener;
import account.ActivityResultListener;
import account.EventReporter;
import account.LoginCheckerFactory;
import account.MessageCallback;
import account.ResponseCallback;
import account.StartCallback;
import account.StatusCallback;

import app.data.DomainResponse;
import app.payment.FileHelper;
import app.payment.CoinCipher;
import app.payment.Preferences;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;
import app.download2.Downloader;
import listener.DownloadListener2;

import model.DownloadProgress;
import model.DownloadTask;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.PrefsStore;
import solnefen.TaskExecutor;
import solnefen.UpdateManager;
import solnefen.UrlConfig;

import java.io.File;

import org.json.JSONObject;

public class PaymentCenter {
    private static final int MSG_DOWNLOAD_FINISH = 1;
    /**
     * Both flags are set to false whenever the upgrade check fails or gets a non-1 xsta; hasUpdate
     * becomes true only when the reply's is_update is "1".
     */
    public static boolean updateInProgress;
    public static boolean hasUpdate;
    public static PaymentCenter instance;
    public static Context appContext;
    /**
     * Set only by the constructor, so it stays null until getInstance has built the instance;
     * setUserArea, setUserName, setUserLevel and the domain fallbacks all read it.
     */
    public static PrefsStore preferences;
    /**
     * Holds the bound download service so later updates can queue on it without binding again; it
     * is cleared when the service disconnects.
     */
    public static DownService downService;
    /**
     * Static and replaced by each constructor call; it runs on the main looper, so installApk is
     * always called on the UI thread.
     */
    public static MainHandler handler;
    public MessageCallback initCallback;
    /**
     * Set from the upgrade reply's url field just before the download is queued; startUpdate reads
     * it when it runs on the handler.
     */
    public String downloadUrl = null;
    public ActionCallback loginCallback = null;
    public StartCallback startCallback = null;
    public ActivityResultListener tradeCallback = null;
    public StatusCallback logoutCallback = null;
    public String apkSizeText;
    /**
     * The data object of the last upgrade reply whose xsta was "1"; it stays null until such a
     * reply arrives.
     */
    public JSONObject updateData = null;
    /**
     * Becomes true when a domain request fails and false when one succeeds; an upgrade check that
     * fails reads it to choose the stored spare URL over the stored primary URL.
     */
    public boolean useSpareDomain = false;
    public EventReporter sdkListener;

    /**
     * Only MSG_DOWNLOAD_FINISH is handled here, and its obj must be the downloaded APK File; other
     * codes go to the default Handler behaviour, which ignores them.
     */
    public class MainHandler extends Handler {
        public MainHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DOWNLOAD_FINISH:
                    installApk((File) message.obj);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Meant to be reached through getInstance, which assigns appContext first; preferences is
     * built from that static field, not from the context argument.
     */
    public PaymentCenter(Context context) {
        handler = new MainHandler(context);
        preferences = PrefsStore.getInstance(appContext);
    }

    /**
     * Every call re-initialises ResourceUtil and replaces appContext with the given context, but
     * the instance is built only on the first call, so its handler keeps the looper of that first
     * context.
     */
    public static PaymentCenter getInstance(Context context) {
        ResourceUtil.init(context);
        appContext = context;
        if (instance == null)
            instance = new PaymentCenter(context);
        return instance;
    }

    /**
     * The path is that of the installed package file, so this hashes the app's own APK; initialize
     * computes it once and caches it under FILE_MD5.
     */
    private String getFileMd5(Context context) {
        String dataSourceDir = context.getPackageResourcePath();
        return UpdateManager.getInstance(context).getFileMd5(dataSourceDir);
    }

    /**
     * Each call triggers another fetchNotice on the shared PaymentUserCenter before returning it.
     */
    public PaymentUserCenter getSdkManager(Context context) {
        PaymentUserCenter sdk = PaymentUserCenter.getInstance(context);
        sdk.fetchNotice();
        return sdk;
    }

    public EventReporter getSdkListener() {
        return sdkListener;
    }

    /**
     * Returns false, and starts nothing, only when the context is null.
     */
    public boolean startLoginActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, PaymentCenterCodeLogin.class);
            // Android refuses to start an activity from a non-Activity context unless the new-task
            // flag is set.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Runs the whole setup in one try block. Success reports "初始化成功" to initCallback, while any
     * exception goes to onMessageError with its toString and is logged; fields set before the
     * failure are kept.
     */
    public void initialize(String appKey, String billUrl) {
        try {
            PayConfig.appId = appKey;
            // The same appKey value fills both appId and appKey.
            PayConfig.appKey = appKey;
            PayConfig.billUrl = billUrl;
            // The APK hash is computed only when no cached value exists; later runs reuse the
            // stored string.
            PayConfig.fileMd5 = PrefsStore.getInstance(appContext).getString("FILE_MD5", null);
            if (PayConfig.fileMd5 == null) {
                PayConfig.fileMd5 = this.getFileMd5(appContext);
                PrefsStore.getInstance(appContext).putString("FILE_MD5", PayConfig.fileMd5);
            }
            // Called after PayConfig is filled, so the upgrade request it sends reads the version
            // values and any channel data that are already in place.
            initSdk(appContext);
            cacheDeviceInfo();
            preferences.putString("isAppkey", appKey);
            if (initCallback != null) {
                initCallback.onMessage("初始化成功");
            }
        } catch (Exception e) {
            if (initCallback != null) {
                initCallback.onMessageError(e.toString());
            }
            PayLogger.getInstance().error("PaymentCenterInstance", e);
        }
    }

    /**
     * Sends the same statistical report that handleUpdate sends when the upgrade reply says no
     * update.
     */
    public void activate() {
        reportActivation();
    }

    /**
     * Despite the name, this switches PayConfig.enableCoinPay; setSandboxMode is the method that
     * sets debugEnabled.
     */
    public void setDebugMode(boolean debug) {
        PayConfig.enableCoinPay = debug;
    }

    public void setDataListener(EventReporter callback) {
        sdkListener = callback;
    }

    @Deprecated
    public void exit() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setInitCallback(MessageCallback callback) {
        this.initCallback = callback;
    }

    public void setLoginCallback(ActionCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("ILoginCallback can not be null");
        loginCallback = callback;
    }

    public void setLogoutCallback(StatusCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("ILogoutCallback can not be null");
        logoutCallback = callback;
    }

    public void setSandboxMode(boolean debug) {
        PayConfig.debugEnabled = debug;
    }

    public void setTradeCallback(ActivityResultListener callback) {
        if (callback == null)
            throw new IllegalArgumentException("ITradeCallback can not be null");
        tradeCallback = callback;
    }

    public void setUserArea(String area) {
        PayConfig.userArea = area;
        preferences.putString("is_user_area", area);
    }

    /**
     * The level is stored as text, e.g. 3 is saved as "3" under is_user_level.
     */
    public void setUserLevel(int level) {
        PayConfig.userLevel = level;
        preferences.putString("is_user_level", level + "");
    }

    public void setUserName(String name) {
        PayConfig.userName = name;
        preferences.putString("is_user_name", name);
    }

    /**
     * Opens JurisdictionActivity whenever the stored isFirst flag is false or missing, and writes
     * false back; the start callback runs only when that flag reads true.
     */
    public void enterGame() {
        if (!(Boolean) Preferences.getPreference(appContext, "isFirst", false)) {
            Preferences.putPreference(appContext, "isFirst", false);
            this.openJurisdiction();
        } else {
            if (PaymentCenter.getInstance(appContext).getStartCallback() != null) {
                PaymentCenter.getInstance(appContext).getStartCallback().onStart();
            }
        }
    }

    /**
     * ServerConfig is initialised before the requests are sent. The upgrade-rate report, the
     * upgrade check and the forum URL fetch then start in that order, and their replies arrive
     * through callbacks.
     */
    private void initSdk(Context context) {
        ServerConfig.init(context);
        fetchUpgradeRate();
        checkUpgrade();
        PaymentUserCenter.getInstance(context).fetchForumUrl();
    }

    // Loads the API domains from the given service and stores them; on failure retries with the spare service
    private void fetchDomains(final String url) {
        String[] params = {""};
        String[] values = {""};

        AccountLoaderFactory.getAccountLoader().request(appContext, url, params, values, new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                try {
                    String result = (String) object;
                    // An empty or null reply is ignored, with no fallback to the spare service.
                    if (!TextUtils.isEmpty(result)) {
                        DomainResponse response = new Gson().fromJson(result, DomainResponse.class);
                        // Only xsta 1 is accepted; any other status goes to the spare service. A 1
                        // without api_domain_info changes nothing.
                        switch (response.getXsta()) {
                            case 1:
                                if (response.getData() != null && response.getData().getApi_domain_info() != null) {
                                    DomainResponse.DomainData.DomainInfo info = response.getData().getApi_domain_info();
                                    // A successful answer records the working URL as the primary
                                    // URL that later upgrade-check failures use. Each value is
                                    // appended to "", so a null domain is stored as the text
                                    // "null".
                                    setUseSpareDomain(false);
                                    PrefsStore.getInstance(appContext).putString("spare_sdkdomain_api_one", url);
                                    PrefsStore.getInstance(appContext).putString("spare_sdkdomain_api", response.getData().getSpare_sdkdomain_api() + "");
                                    PrefsStore.getInstance(appContext).putString("pay_domain", info.getPay_domain() + "");
                                    PrefsStore.getInstance(appContext).putString("payapi_domain", info.getPayapi_domain() + "");
                                    PrefsStore.getInstance(appContext).putString("u_domain", info.getU_domain() + "");
                                    PrefsStore.getInstance(appContext).putString("m_domain", info.getM_domain() + "");

                                    ServerConfig.init(appContext);
                                    ServerConfig.setSpareDomainApi(response.getData().getSpare_sdkdomain_api() + "");
                                    ServerConfig.setPayDomain(info.getPay_domain() + "");
                                    ServerConfig.setPayapiDomain(info.getPayapi_domain() + "");
                                    ServerConfig.setUDomain(info.getU_domain() + "");
                                    ServerConfig.setMDomain(info.getM_domain() + "");
                                }
                                break;
                            default:
                                // Passing the URL just tried lets fetchSpareDomains stop when the
                                // spare is that same URL, which ends the retry chain.
                                fetchSpareDomains(url);
                                break;
                        }
                    }
                } catch (Exception e) {
                    PayLogger.getInstance().error("SdkInstance", e);
                }
            }

            @Override
            public void onResponseError(Object object) {
                String error = (String) object;
                // Only a transport error sets the spare flag; a bad status goes to the spare
                // without setting it.
                setUseSpareDomain(true);
                fetchSpareDomains(url);
            }
        });
    }

    /** Asks the spare domain service, unless that is the service just asked. */
    private void fetchSpareDomains(String triedUrl) {
        // Falls back to a built-in default when no spare URL has been stored yet. For example, if
        // primary A fails and the stored spare is B, B is asked; if B also fails, B equals the URL
        // just tried and the chain stops.
        String spare = getPreferences().getString("spare_sdkdomain_api", "http://sdk.host.example/api/other/sdkdomain");
        if (!spare.equals(triedUrl)) {
            fetchDomains(spare);
        }
    }

    private void openJurisdiction() {
        if (appContext != null) {
            Intent intent = new Intent(appContext, JurisdictionActivity.class);
            if (!(appContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            appContext.startActivity(intent);
        }
    }

    /**
     * Both outcomes are only logged; nothing else depends on this report.
     */
    private void fetchUpgradeRate() {
        AccountServiceFactory.getAccountService(appContext).fetchUpgradeRate(appContext, new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                if (object != null) {
                    PayLogger.getInstance().info("统计升级成功率:" + object.toString());
                }
            }

            @Override
            public void onResponseError(Object object) {
                if (object != null) {
                    PayLogger.getInstance().info("统计升级成功率:" + object.toString());
                }
            }
        });
    }

    // Writes the encrypted channel id to external storage in the background
    private void cacheDeviceInfo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileHelper helper = FileHelper.getInstance();
                    // Writes the encrypted channel id only when p.dat already exists in that
                    // directory; it never creates the file.
                    String path = Environment.getExternalStorageDirectory().toString() + "/system/android/option";
                    File f = new File(path);
                    File m = new File(f, "p.dat");
                    if (helper.exists(path, "p.dat"))
                        helper.write(CoinCipher.encrypt(DeviceInfo.getChannelId(appContext)).getBytes(), m);
                } catch (Exception e) {
                    PayLogger.getInstance().error("PaymentCenterInstacne", e);
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Sends the SDK version code, version name and channel id with a=increment. Its failure paths
     * are the only callers that start domain discovery.
     */
    private void checkUpgrade() {
        String channelId = DeviceInfo.getChannelId(appContext);
        String[] parameters = {"a", "sdkversioncode", "sdkversionname", "channelId"};
        String[] values = {"increment", PayConfig.versionCodeText, PayConfig.sdkVersion, channelId};

        PayLogger.getInstance().debug("检测升级");
        AccountLoaderFactory.getAccountLoader().request(appContext, UrlConfig.incrementUrl, parameters, values, new ResponseCallback() {

            @Override
            public void onResponse(Object content) {
                try {
                    String result = (String) content;
                    PayLogger.getInstance().debug("检测升级：" + content);
                    JSONObject jsonObject = new JSONObject(result);
                    // xsta is read as a string, and a missing key throws, which lands in the catch
                    // block and clears both update flags.
                    String r1 = jsonObject.getString("xsta");
                    if (r1.equals("1")) {
                        // optJSONObject returns null when data is missing. The next call on it
                        // then throws a NullPointerException, which the same catch handles.
                        JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                        setUpdateData(jsonObject2);
                        // coin_rate is optional; when it is missing, PayConfig.discountRate keeps
                        // its previous value.
                        if (jsonObject2.has("coin_rate"))
                            PayConfig.discountRate = jsonObject2.getDouble("coin_rate");
                        // is_update is required (getString throws if it is absent), and any value
                        // other than "1" counts as no update.
                        String isUpdate = jsonObject2.getString("is_update");
                        if (isUpdate.equals("1")) {
                            hasUpdate = true;
                            String apkSize = jsonObject2.getString("apksize");
                            apkSize = formatApkSize(apkSize);
                            setApkSizeText(apkSize);
                        }
                        // Runs for every xsta 1 reply, so it either starts the download or sends
                        // the activation report.
                        handleUpdateFlag(jsonObject2, isUpdate);
                    } else {
                        // A non-1 status resets the flags and refreshes the domains from the last
                        // working primary URL, or from the default URL.
                        updateInProgress = false;
                        hasUpdate = false;
                        fetchDomains(getPreferences().getString("spare_sdkdomain_api_one", "http://sdk.host.example/api/other/sdkdomain"));
                    }
                } catch (Exception e) {
                    PayLogger.getInstance().error("PaymentCenterInstance", e);
                    updateInProgress = false;
                    hasUpdate = false;
                }
            }

            @Override
            public void onResponseError(Object content) {
                // A failed check clears the flags and picks the domain source by the last domain
                // outcome: the stored spare if a domain request last failed, otherwise the stored
                // primary.
                updateInProgress = false;
                hasUpdate = false;
                if (isUseSpareDomain()) {
                    fetchDomains(getPreferences().getString("spare_sdkdomain_api", "http://sdk.host.example/api/other/sdkdomain"));
                } else {
                    fetchDomains(getPreferences().getString("spare_sdkdomain_api_one", "http://sdk.host.example/api/other/sdkdomain"));
                }
            }
        });
    }

    /**
     * Runs on the thread that delivered the upgrade reply; the download itself is posted to the
     * main handler.
     */
    private void handleUpdate(JSONObject jsonObject2, String isUpdate) {
        try {
            if (isUpdate != null && isUpdate.equals("1")) {
                // getString throws when url is missing, so the download is skipped and the error
                // is logged.
                downloadUrl = jsonObject2.getString("url");
                // A URL of one character or less after trimming is skipped silently, without the
                // activation report.
                if (downloadUrl != null && downloadUrl.trim().length() > 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startUpdate();
                        }
                    });
                }
            } else {
                // The no-update branch is the only path from the upgrade check to the activation
                // report.
                PayLogger.getInstance().debug("不升级" + jsonObject2.toString());
                reportActivation();
            }
        } catch (Exception e) {
            Log.e("检验更新", "  22    " + e);
            PayLogger.getInstance().error("PaymentCenterInstance", e);
        }
    }

    // Queues the update APK on the download service, which is bound once and kept in downService
    private void startUpdate() {
        // The task id "update" is what updateListener matches, so only this download triggers
        // installation.
        final DownloadProgress update = new DownloadProgress(new DownloadTask("update", appContext.getPackageName(), "1", downloadUrl), 1);
        // When the service is already bound, the listener was attached at binding time, so only
        // the task needs queuing.
        if (downService != null) {
            downService.addTask(update);
            return;
        }
        // BIND_AUTO_CREATE starts the service if needed. The listener is set and the task queued
        // only once the connection arrives, so startUpdate returns before the download exists.
        appContext.bindService(new Intent(appContext, DownService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                downService = ((DownService.LocalBinder) binder).getService();
                downService.setListener(updateListener);
                downService.addTask(update);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes the next startUpdate bind again instead of using a
                // dead service.
                downService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    // The download service's reports: once the update's APK is downloaded and checked, it is installed on the main thread
    private final DownloadListener2 updateListener = new DownloadListener2() {
        public void onSuccess(Downloader d) {
            // Other downloads on the shared service are ignored. The saved file travels as the
            // message object so installApk runs on the main looper.
            if ("update".equals(d.getCurrentTaskBean().getId())) {
                handler.obtainMessage(MSG_DOWNLOAD_FINISH, d.getCurrentTaskBean().getSaveFile()).sendToTarget();
            }
        }

        // Every other event, including errors and failed verification, is ignored, so a failed
        // update produces no feedback here.
        public void onNewTask(Downloader d) {}
        public void onStart(Downloader d) {}
        public void onProgress(Downloader d, int speed, long cur, long total) {}
        public void onDownloadFinished(Downloader d) {}
        public void onVerifyFailed(Downloader d) {}
        public void onCancel(Downloader d, DownloadProgress progress) {}
        public void onError(Downloader d, int restNumber, int errorType) {}
    };

    // Opens the package installer on the APK: from Android 7 on through the FileProvider, as no file address may leave the app
    private void installApk(File apk) {
        // For API 24 and above the authority is the package name plus ".fileprovider", which must
        // match a provider declared in the manifest for getUriForFile to succeed.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        // NEW_TASK is needed because appContext may not be an Activity, and the read-grant flag
        // lets the installer open the content URI.
        appContext.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Posts a=statistical to the user-centre URL; both replies are only logged.
     */
    private void reportActivation() {
        String[] params = {"a"};
        String[] values = {"statistical"};
        AccountLoaderFactory.getAccountLoader().request(appContext, UrlConfig.userCenterUrl, params, values, new ResponseCallback() {

            @Override
            public void onResponseError(Object content) {
                PayLogger.getInstance().debug("activating result : " + content.toString());
            }

            @Override
            public void onResponse(Object content) {
                if (content != null) {
                    String result = (String) content;
                    PayLogger.getInstance().debug("activating result : " + result);
                    System.out.println("统计返回的数据 : " + result);
                } else {
                    PayLogger.getInstance().debug("activating result : " + content);
                }
            }
        });
    }

    /**
     * Exceptions from getting the checker or registering the listener are logged and swallowed.
     */
    private void registerCallback(ActionListener callback) {
        try {
            LoginCheckerFactory.getLoginChecker(appContext).registerListener(callback);
        } catch (Exception e) {
            PayLogger.getInstance().error("PaymentCenterInstance", e);
        }
    }

    /**
     * Registers a listener whose onAction does nothing, so the login checker always has a listener
     * to call.
     */
    public void registerNoopCallback() {
        registerCallback(new ActionListener() {

            @Override
            public void onAction() {
            }
        });
    }

    public JSONObject getUpdateData() {
        return updateData;
    }

    private JSONObject setUpdateData(JSONObject updateData) {
        this.updateData = updateData;
        return updateData;
    }

    /**
     * Returns the stored callback or null, the same as returning the field directly; the same
     * holds for the three getters below.
     */
    public StartCallback getStartCallback() {
        if (startCallback != null) {
            return startCallback;
        }
        return null;
    }

    public ActionCallback getLoginCallback() {
        if (loginCallback != null) {
            return loginCallback;
        }
        return null;
    }

    public StatusCallback getLogoutCallback() {
        if (logoutCallback != null) {
            return logoutCallback;
        }
        return null;
    }

    public ActivityResultListener getTradeCallback() {
        if (tradeCallback != null) {
            return tradeCallback;
        }
        return null;
    }

    public String getApkSizeText() {
        return apkSizeText;
    }

    private String setApkSizeText(String apkSizeText) {
        this.apkSizeText = apkSizeText;
        return apkSizeText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public static PrefsStore getPreferences() {
        return preferences;
    }

    private boolean isUseSpareDomain() {
        return useSpareDomain;
    }

    private boolean setUseSpareDomain(boolean useSpareDomain) {
        this.useSpareDomain = useSpareDomain;
        return useSpareDomain;
    }

    /**
     * Treats the value as a byte count and returns megabytes with two decimals; for example
     * "5242880" gives "5.00". Null or empty gives "0", and non-numeric text throws
     * NumberFormatException, which the upgrade check catches.
     */
    private String formatApkSize(String size) {
        if (size != null && !size.equals("")) {
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            return String.format("%.2f", Float.parseFloat(size) / (1024.0f * 1024.0f));
        }
        return "0";
    }

    /**
     * Passes straight through to handleUpdate with the same arguments.
     */
    private void handleUpdateFlag(JSONObject jsonObject2, String update) {
        handleUpdate(jsonObject2, update);
    }
}
