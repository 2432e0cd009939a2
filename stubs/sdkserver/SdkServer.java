/*
 * Answers every request with HTTP 200 and a JSON body; the card gateway path instead gets a short
 * tagged string. handle reads the whole body and parses it as a URL-encoded form, then holds the
 * server's lock while route picks a handler by path and query, so only one request at a time
 * touches the stored state. route sends user-centre calls to userCentre or manage, coin work to
 * processCoin and coins, and /user/ paths to ucenter, and get_order paths go to payOrder. The
 * unpaid orders that payOrder and getmyorder create are later read through isPaid or order by
 * return_data.php, confirmpay, usemycoin and addmycoin. A coin form that arrives without an a
 * field is first decrypted key by key with decryptForm. Any exception thrown while answering
 * becomes a status 0 reply that names the exception's class. Accounts are stored both by name and
 * by uid, and the two maps share the same JSON objects, so a change made by manage or coins shows
 * through either map.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's own server (user centre, coin account, API and domain service), which can't be had.
 * A small HTTP server on 127.0.0.1 that answers the form POSTs of AccountManager and the SDK's loaders from
 * what they send and what it stored: accounts, sessions, phone codes it issued (its SMS outbox), coin
 * balances (starting at 0), orders, and its own small gift, event and FAQ data. Orders stay unpaid and no
 * card, code or coupon is valid unless a test calls markPaid, addCard, addCode or addCoupon; an account holds
 * vouchers and their use log only where a test calls addVoucher and useVoucher; no update is offered unless a
 * test calls offerUpdate. It keeps the feedback it is sent.
 */
public class SdkServer {
    private static final String COIN_SECRET = "";

    private final HttpServer server;
    private final Map<String, JSONObject> accountsByName = new HashMap<>();
    private final Map<String, JSONObject> accountsByUid = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codesByPhone = new HashMap<>();
    private final Map<String, String> codesByUid = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, Double> cards = new HashMap<>();
    private final Map<String, List<JSONObject>> codes = new HashMap<>();
    private final Set<String> takenCodes = new HashSet<>();
    private final Map<String, JSONObject> coupons = new HashMap<>();
    private String updateUrl = "";
    private int takenType;
    private final List<String> statistics = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private final PrivateKey signingKey;

    /** On this port of 127.0.0.1; 0 takes a free one. */
    public SdkServer(int port) throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            signingKey = generator.generateKeyPair().getPrivate();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address that the setting ServerConfig.SERVER_SETTING takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code sent to a phone. */
    public synchronized String lastCode(String phone) {
        return codesByPhone.get(phone);
    }

    /** A test's own call: a coin card of this value. */
    public synchronized void addCard(String cardPassword, double coins) {
        cards.put(cardPassword, coins);
    }

    /** A test's own call: a first-charge (card type 1) or continue (card type 2) code of a user. */
    public synchronized void addCode(String uid, int cardType, String code, double coins) throws JSONException {
        codes.computeIfAbsent(uid + "/" + cardType, key -> new ArrayList<>())
                .add(new JSONObject().put("amount", String.valueOf((int) coins)).put("title", code));
    }

    /** A test's own call: a voucher of the user, worth amount, that expires on the day given (yyyy-MM-dd). */
    public synchronized void addVoucher(String uid, String number, int amount, String expires) throws JSONException {
        list(accountsByUid.get(uid), "vouchers").put(new JSONObject().put("voucher_number", number)
                .put("amount", String.valueOf(amount)).put("balance", String.valueOf(amount))
                .put("expire_time", expires)
                .put("lastdays", String.valueOf(LocalDate.now().until(LocalDate.parse(expires), ChronoUnit.DAYS))));
    }

    /** A test's own call: a voucher of the user pays this much for a product, and its use log says so. */
    public synchronized void useVoucher(String uid, String number, String product, int consume) throws JSONException {
        JSONArray vouchers = list(accountsByUid.get(uid), "vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject voucher = vouchers.getJSONObject(i);
            if (voucher.getString("voucher_number").equals(number)) {
                voucher.put("balance", String.valueOf(voucher.getInt("balance") - consume));
            }
        }
        list(accountsByUid.get(uid), "voucherlog").put(new JSONObject().put("consume", String.valueOf(consume))
                .put("productname", product).put("voucher_number", number).put("created", now()));
    }

    /** The feedback the SDK sent (a=sdkFeedback), each as its form came. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** A test's own call: a coupon of a user, worth value, good for one payment. */
    public synchronized void addCoupon(String uid, String couponId, String value) throws JSONException {
        coupons.put(couponId, new JSONObject().put("uid", uid).put("id", couponId).put("coupon", value)
                .put("desc", value + "元优惠券").put("date", LocalDate.now().plusDays(30).toString()).put("status", "0"));
    }

    /** A test's own call: an update of the app, at this address, is on offer. */
    public synchronized void offerUpdate(String url) {
        updateUrl = url;
    }

    /** A test's own call: the order is paid. */
    public synchronized void markPaid(String orderId) throws JSONException {
        order(orderId).put("paid", true);
    }

    /** The statistics the SDK reported (a=upstatistical, a=statistical), in the order they came. */
    public synchronized List<String> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized boolean isPaid(String orderId) {
        return orders.containsKey(orderId) && orders.get(orderId).optBoolean("paid");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> form = parse(readBody(exchange.getRequestBody()));
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                reply = exchange.getRequestURI().getPath().equals("/pgworder/orderdirect.do")
                        ? cardGateway(form)
                        : route(exchange.getRequestURI().getPath(), query == null ? "" : query, form).toString();
            }
        } catch (Exception e) {
            reply = "{\"xsta\":\"0\",\"status\":\"0\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, String query, Map<String, String> form) throws Exception {
        switch (path) {
            case "/user/index.php":
                return query.contains("m=Person") ? manage(form) : userCentre(form);
            case "/index.php":
                return processCoin(form);
            case "/":
                if (query.contains("useVoucher")) {
                    // voucher payments are not made here: every one is refused
                    return status(false).put("message", "蚂蚁券余额不足");
                }
                return coins(form);
            case "/payment/mayivoucher/getvoucher.php": {
                int balance = 0;
                JSONArray vouchers = list(accountsByUid.get(form.get("uid")), "vouchers");
                for (int i = 0; i < vouchers.length(); i++) {
                    balance += vouchers.getJSONObject(i).getInt("balance");
                }
                return status(true).put("data", new JSONObject().put("voucher_amount", String.valueOf(balance))
                        .put("noet", "").toString());
            }
            case "/payment/mayivoucher/getVoucherDetails.php":
                return status(true).put("data", list(accountsByUid.get(form.get("uid")), "vouchers"));
            case "/payment/mayivoucher/getvoucherlog.php":
                return status(true).put("data", list(accountsByUid.get(form.get("uid")), "voucherlog"));
            case "/payment/mycard/getcardinfo.php": {
                List<JSONObject> list = codes.get(form.get("uid") + "/" + form.get("card_type"));
                return new JSONObject().put("status", 1).put("data", new JSONArray(list == null ? new ArrayList<>() : list));
            }
            case "/api/other/sdkdomain":
                JSONObject domains = new JSONObject().put("pay_domain", url()).put("payapi_domain", url())
                        .put("u_domain", url()).put("m_domain", url());
                return api(new JSONObject().put("api_domain_info", domains)
                        .put("spare_sdkdomain_api", url() + "/api/other/sdkdomain"));
            case "/api/sdkmanage/increment":
                if ("increment".equals(form.get("a"))) {
                    return api(new JSONObject().put("coin_rate", "100").put("is_update", updateUrl.isEmpty() ? "0" : "1")
                            .put("apksize", "0").put("url", updateUrl));
                }
                if ("sdkFeedback".equals(form.get("a"))) {
                    feedback.add(form);
                    return status(true);
                }
                return status(false).put("message", "unknown action " + form.get("a"));
            case "/payment/common/paytype.php":
                return new JSONObject().put("pay_channel", System.getProperty("sdk.paychannel", "0,6,8,10,12,13,14,15,16,43"));
            case "/payment/common/bindinfo.php":
                return status(true).put("isbind", "0");
            case "/payment/mycard/pay.php":
                return status(false).put("message", "unpaid");
            case "/payment/promote/coupon": {
                // the user's coupons: unused ones status "0", used ones status "1"
                JSONArray list = new JSONArray();
                for (JSONObject coupon : coupons.values()) {
                    if (coupon.getString("uid").equals(form.get("uid"))) {
                        list.put(coupon);
                    }
                }
                return new JSONObject().put("xsta", 1).put("data", new JSONObject().put("list", list));
            }
            case "/payment/promote/usecoupon": {
                // a coupon that a test gave this user pays once; any other is refused
                String uid = new JSONObject(String.valueOf(form.get("mobileinfo"))).optString("uid");
                JSONObject coupon = coupons.get(String.valueOf(form.get("couponid")));
                boolean held = coupon != null && coupon.getString("uid").equals(uid) && coupon.getString("status").equals("0");
                if (held) {
                    coupon.put("status", "1");
                }
                return new JSONObject().put("xsta", held ? "1" : "0").put("message", held ? "优惠券支付成功" : "优惠券无效");
            }
            default:
                if (path.startsWith("/payment/") && path.contains("get_order")) {
                    return payOrder(form, path.contains("payeco"));
                }
                if (path.startsWith("/payment/") && path.endsWith("return_data.php")) {
                    String orderId = new JSONObject(String.valueOf(form.get("mobileinfo"))).optString("orderId");
                    return status(isPaid(orderId)).put("order_id", orderId).put("message", isPaid(orderId) ? "" : "未支付");
                }
                return path.startsWith("/user/") ? ucenter(path, form) : status(false).put("message", "no " + path);
        }
    }

    // user centre: a=reg, login, randreg, loginout, ...

    private JSONObject userCentre(Map<String, String> form) throws JSONException {
        String action = String.valueOf(form.get("a"));
        switch (action) {
            case "reg":
            case "randreg": {
                boolean random = action.equals("randreg");
                String name = random ? "u" + nextUid : form.get("xname");
                String pass = random ? String.valueOf(100000 + this.random.nextInt(900000)) : form.get("xpass");
                if (empty(name) || empty(pass) || accountsByName.containsKey(name)) {
                    return userFailure("用户名不可用");
                }
                JSONObject account = new JSONObject().put("xuid", String.valueOf(nextUid++)).put("xname", name)
                        .put("xpass", pass).put("xphone", empty(form.get("xphone")) ? "" : form.get("xphone"))
                        .put("xuser_type", random ? "auto" : "normal").put("coin", 0.0);
                accountsByName.put(name, account);
                accountsByUid.put(account.getString("xuid"), account);
                return loggedIn(account, random);
            }
            case "login": {
                JSONObject account = accountsByName.get(form.get("xname"));
                if (account == null || !account.getString("xpass").equals(form.get("xpass"))) {
                    return userFailure("用户名或密码错误");
                }
                return loggedIn(account, false);
            }
            case "loginout":
                return new JSONObject().put("xsta", sessions.remove(form.get("xsession")) != null ? "1" : "0");
            case "getApkUrl":
                return status(true).put("packageInfo", new JSONObject().put("bbs_url", url() + "/bbs"));
            case "gamenotice":
                return status(false);
            case "upstatistical":
            case "statistical":
                statistics.add(action);
                return status(true);
            default:
                return userFailure("unknown action " + action).put("status", "0");
        }
    }

    private JSONObject loggedIn(JSONObject account, boolean withPassword) throws JSONException {
        String session = "s" + Long.toHexString(random.nextLong());
        sessions.put(session, account.getString("xuid"));
        JSONObject info = new JSONObject(account.toString()).put("xsession", session).put("xavatar", "")
                .put("xtoken", "t" + Long.toHexString(random.nextLong()));
        if (!withPassword) {
            info.remove("xpass");
        }
        return new JSONObject().put("xsta", "1").put("message", "").put("xinfo", info.toString());
    }

    private JSONObject manage(Map<String, String> form) throws JSONException {
        JSONObject account = accountsByUid.get(form.get("xuid"));
        if (account == null || !account.getString("xpass").equals(form.get("xoldpass"))) {
            return userFailure("原密码错误");
        }
        if (!empty(form.get("xpass"))) {
            account.put("xpass", form.get("xpass")).put("xuser_type", "normal");
        }
        if (!empty(form.get("xphone"))) {
            account.put("xphone", form.get("xphone"));
        }
        return new JSONObject().put("xsta", "1").put("message", "");
    }

    // index.php?a=processcoin: phone binding, lists

    private JSONObject processCoin(Map<String, String> form) throws Exception {
        String action = String.valueOf(form.get("a"));
        switch (action) {
            case "sendPhoneVerifyCode":
                sendCode(form.get("uid"), form.get("dirt"));
                return status(true);
            case "bindphone":
            case "unBindPhone": {
                JSONObject account = accountsByUid.get(form.get("uid"));
                String phone = form.get("phone");
                if (account == null || phone == null || !phone.equals(phoneOf(form.get("vercode")))
                        || !account.getString("xpass").equals(decryptPassword(form.get("pwd")))) {
                    return status(false).put("result", "验证码错误");
                }
                codesByPhone.remove(phone);
                codesByUid.remove(form.get("uid"));
                account.put("xphone", action.equals("bindphone") ? phone : "");
                return status(true);
            }
            case "question":
                return status(true).put("result", new JSONArray()
                        .put(new JSONObject().put("q", "如何绑定手机?").put("a", "在用户中心点击绑定手机。"))
                        .put(new JSONObject().put("q", "忘记密码?").put("a", "用绑定的手机找回。")));
            case "aboutus":
                return status(true).put("result", new JSONArray()
                        .put(new JSONObject().put("title", "客服").put("content", url() + "/help")));
            case "getchargelist":
            case "getpaylist": {
                // type week or month: the records of the last 7 or 30 days, newest first; offset of them from start
                JSONArray stored = list(accountsByUid.get(form.get("uid")),
                        action.equals("getchargelist") ? "charges" : "payments");
                long since = System.currentTimeMillis() - ("week".equals(form.get("type")) ? 7L : 30L) * 86400000L;
                int start = Integer.parseInt(form.get("start"));
                int end = start + Integer.parseInt(form.get("offset"));
                JSONArray records = new JSONArray();
                for (int i = stored.length() - 1, n = 0; i >= 0; i--) {
                    if (stored.getJSONObject(i).getLong("at") >= since && n++ >= start && n <= end) {
                        records.put(stored.getJSONObject(i));
                    }
                }
                return status(records.length() > 0).put("result", records);
            }
            case "mumayiurls":
                return status(true).put("help", url() + "/help");
            default:
                return status(false).put("message", "unknown action " + action);
        }
    }

    // ?s=Index/processcoin: the coin account

    private JSONObject coins(Map<String, String> form) throws Exception {
        if (!form.containsKey("a")) {
            form = decryptForm(form);
        }
        String action = String.valueOf(form.get("a"));
        JSONObject info = form.containsKey("mobileinfo") ? new JSONObject(form.get("mobileinfo")) : new JSONObject();
        JSONObject account = accountsByUid.get(form.containsKey("uid") ? form.get("uid") : info.optString("uid"));
        if (account == null) {
            return status(false).put("message", "用户不存在");
        }
        switch (action) {
            case "getmycoin":
                return coin(account);
            case "getmyorder": {
                String orderId = "O" + nextOrder++;
                orders.put(orderId, new JSONObject().put("uid", account.getString("xuid"))
                        .put("price", info.optString("productPrice")).put("paid", false));
                return coin(account).put("order_id", orderId)
                        .put("pay_pass_is_set", account.optString("paypass").isEmpty() ? "0" : "1");
            }
            case "confirmpay":
                return coin(account).put("status", isPaid(info.optString("orderId")) ? "1" : "0");
            case "usemycoin": {
                double price = Double.parseDouble(info.optString("productPrice", "0"));
                String orderId = info.optString("orderId");
                if (isPaid(orderId)) {
                    return status(false).put("message", "订单已支付");
                }
                if (price <= 0 || account.getDouble("coin") < price) {
                    return status(false).put("message", "余额不足");
                }
                account.put("coin", account.getDouble("coin") - price);
                order(orderId).put("uid", account.getString("xuid")).put("paid", true);
                record(account, "payments", orderId, price, "蚂蚁币");
                return coin(account);
            }
            case "setpaypass":
                account.put("paypass", form.get("paypass"));
                return status(true);
            case "mycard": {
                // a coin card has no pay type; a first-charge or continue code pays with one, for its own user only
                String cardPass = form.get("card_pass");
                boolean code = form.containsKey("paytype");
                Double value = code ? takeCode(account.getString("xuid"), cardPass) : cards.remove(cardPass);
                if (value == null) {
                    return status(false).put("message", "卡密无效");
                }
                JSONObject reply = credit(account, value, "C" + nextOrder++, code ? "充值码" : "蚂蚁卡");
                // the pay type each code panel checks its reply for: 15 first-charge, 16 continue (card type 2)
                return code ? reply.put("paytype", takenType == 2 ? "16" : "15") : reply;
            }
            case "addmycoin": {
                String orderId = form.get("orderId");
                if (!isPaid(orderId) || order(orderId).optBoolean("credited")) {
                    return status(false).put("message", "订单未支付");
                }
                order(orderId).put("credited", true);
                return credit(account, Double.parseDouble(form.get("add_coin")), orderId, "在线支付");
            }
            default:
                return status(false).put("message", "unknown action " + action);
        }
    }

    private JSONObject credit(JSONObject account, double coins, String id, String way) throws JSONException {
        account.put("coin", account.getDouble("coin") + coins);
        record(account, "charges", id, coins, way);
        return coin(account);
    }

    /** A charge or payment: its order number, coins, how it was made and when ("at" in milliseconds). */
    private void record(JSONObject account, String name, String id, double coins, String way) throws JSONException {
        list(account, name).put(new JSONObject().put("id", id).put("coin", coins).put("way", way).put("time", now())
                .put("at", System.currentTimeMillis()));
    }

    /** The account's list of that name, made where it has none (empty, and kept nowhere, for no account). */
    private static JSONArray list(JSONObject account, String name) throws JSONException {
        if (account == null) {
            return new JSONArray();
        }
        if (!account.has(name)) {
            account.put(name, new JSONArray());
        }
        return account.getJSONArray(name);
    }

    /**
     * Takes one of the user's first-charge or continue codes: its coins, or null when the user holds no such code;
     * takenType is then its card type.
     */
    private Double takeCode(String uid, String code) {
        for (int cardType = 1; cardType <= 2; cardType++) {
            List<JSONObject> list = codes.getOrDefault(uid + "/" + cardType, new ArrayList<>());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).optString("title").equals(code)) {
                    takenType = cardType;
                    return Double.valueOf(list.remove(i).optString("amount"));
                }
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JSONObject coin(JSONObject account) throws JSONException {
        return status(true).put("coin", account.getDouble("coin")).put("message", "");
    }

    /**
     * The phone-card gateway (reached through the setting http.proxyHost): it takes a card for an order the
     * server made and answers "pending" (P); the order stays unpaid until a test marks it paid.
     */
    private String cardGateway(Map<String, String> form) {
        boolean known = orders.containsKey(form.get("order_id"));
        return "<resultstr>" + (known ? 6 : 1) + "</resultstr><result>" + (known ? "P" : "F") + "</result>";
    }

    /**
     * A pay order of an outside channel (Alipay, Junnet, phone card, bank card, Payeco, mo9): unpaid, with the
     * channel's settings the client needs (an app id, a notify address, a signing key of its own, a merchant
     * id and key; for Payeco the order the client sent, under this order's id, accepted, as postdata).
     */
    private JSONObject payOrder(Map<String, String> form, boolean payeco) throws Exception {
        JSONObject info = new JSONObject(String.valueOf(form.get("mobileinfo")));
        String orderId = "O" + nextOrder++;
        orders.put(orderId, new JSONObject().put("uid", info.optString("uid")).put("price", info.optString("productPrice"))
                .put("paid", false));
        JSONObject channel = new JSONObject().put("appid", "sdk").put("notifyurl", url() + "/payment/notify")
                .put("RSAClientPrivate", Base64.getEncoder().encodeToString(signingKey.getEncoded()))
                .put("merchant_id", "sdk").put("merchant_key", "merchant-key-of-the-stand-in");
        if (payeco) {
            JSONObject order = new JSONObject(info.optString("extra")).put("merchantOrderId", orderId).put("respCode", "0000");
            channel.put("postdata", URLEncoder.encode(order.toString(), "UTF-8")).put("merchantId", "sdk")
                    .put("merchantName", order.optString("merchantName")).put("merchantPublicCert", "").put("sign", "")
                    .put("transTimeout", order.optString("merchanttransTimeout"))
                    .put("merchantOrderTime", order.optString("merchantOrderTime"));
        }
        return status(true).put("order_id", orderId).put("salemoney", "0").put("tn", orderId)
                .put("mo9_url", url() + "/mo9/" + orderId).put("pay_channel_info", channel.toString());
    }

    private JSONObject order(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            order = new JSONObject();
            orders.put(orderId, order);
        }
        return order;
    }

    // the API: /user/ucenter/*, /user/game/*

    private JSONObject ucenter(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/user/ucenter/sendPhoneVerCode":
                sendCode(form.get("uid"), form.get("dirt"));
                return api(null);
            case "/user/ucenter/checkVercode": {
                // only the code sent at this user's request, or to the phone the user has bound
                JSONObject account = accountsByUid.get(form.get("uid"));
                String code = form.get("code");
                boolean sent = code != null && (code.equals(codesByUid.get(form.get("uid")))
                        || account != null && code.equals(codesByPhone.get(account.getString("xphone"))));
                return sent ? api(null) : apiFailure("验证码错误");
            }
            case "/user/ucenter/userinfo": {
                JSONObject account = accountsByUid.get(form.get("uid"));
                if (account == null) {
                    return apiFailure("用户不存在");
                }
                return api(new JSONObject().put("uid", account.getString("xuid"))
                        .put("username", account.getString("xname")).put("phone", account.getString("xphone"))
                        .put("is_tourist", "auto".equals(account.getString("xuser_type")) ? "1" : "0")
                        .put("auth_state", "0"));
            }
            case "/user/ucenter/passwdManage": {
                String[] signed = form.get("info").split("\\.");
                String json = new String(Base64.getDecoder().decode(signed[0]), StandardCharsets.UTF_8);
                if (!md5(json).equalsIgnoreCase(signed[1])) {
                    return apiFailure("签名错误");
                }
                JSONObject request = new JSONObject(json);
                JSONObject account = accountsByUid.get(request.optString("xuid"));
                if (account == null || !account.getString("xpass").equals(request.optString("xoldpass"))) {
                    return apiFailure("原密码错误");
                }
                account.put("xpass", request.getString("xpass")).put("xuser_type", "normal");
                return api(null);
            }
            case "/user/game/giftpack":
                return api(new JSONArray().put(game("101", "三国群英", "2")).put(game("102", "三国演义", "1")));
            case "/user/game/giftpackdetail": {
                String apkId = form.get("apkid");
                JSONArray gifts = new JSONArray();
                for (int i = 1; i <= 2; i++) {
                    String codeId = apkId + "-" + i;
                    gifts.put(new JSONObject().put("gbid", "g" + i).put("giftname", "新手礼包" + i)
                            .put("desc", "铜钱x" + (i * 1000)).put("lowertime", "2030-12-31").put("type", "1")
                            .put("code_id", codeId).put("code", "CODE" + codeId)
                            .put("status", takenCodes.contains(codeId) ? "2" : "1"));
                }
                return api(game(apkId, "三国群英", "2").put("list", gifts));
            }
            case "/user/game/gbreport":
                return take(form.get("apkid"), form.get("code_id")) ? api(null) : apiFailure("礼包码无效");
            case "/user/game/giftbagdetails": {
                String gbid = String.valueOf(form.get("gbid"));
                String codeId = "101-" + gbid.substring(1);
                boolean taken = takenCodes.contains(codeId);
                return api(null).put("list", new JSONObject().put("giftbagname", "新手礼包" + gbid.substring(1))
                        .put("rate", "100%").put("giftbagcode", taken ? "CODE" + codeId : "").put("desc", "铜钱x1000")
                        .put("icon", "").put("is_status", taken ? "1" : "0").put("appid", "101").put("appname", "三国群英")
                        .put("date", "2030-12-31").put("condition", "无"));
            }
            case "/user/game/amountreport": {
                String codeId = form.get("gbcodeid");
                return take("101", codeId) ? api(null).put("data_code", "CODE" + codeId) : apiFailure("礼包已领完");
            }
            case "/user/game/eventlist":
                return api(new JSONObject().put("list", new JSONArray()
                        .put(new JSONObject().put("id", "1").put("apkid", "101").put("apkicon", "")
                                .put("title", "开服活动").put("period", "2030-01-01 ~ 2030-01-31")
                                .put("detail_url", url() + "/event/1"))));
            case "/user/game/giftbaglist": {
                // the bags of giftbagdetails; a claimed one shows its code
                JSONArray bags = new JSONArray();
                for (int i = 1; i <= 2; i++) {
                    boolean taken = takenCodes.contains("101-" + i);
                    bags.put(new JSONObject().put("id", "g" + i).put("gbcodeid", "101-" + i).put("appid", "101")
                            .put("name", "新手礼包" + i).put("desc", "铜钱x1000").put("rate", "100%")
                            .put("is_status", taken ? 1 : 0).put("giftbagcode", taken ? "CODE101-" + i : ""));
                }
                return api(null).put("list", bags);
            }
            case "/user/game/activitylist":
                return api(new JSONArray().put(new JSONObject().put("id", "1").put("act_type", "首充活动")
                        .put("start_time", "2030-01-01").put("end_time", "2030-01-31").put("act_rule", "首次充值送铜钱")
                        .put("content", "<p>充值任意金额即送铜钱x1000</p>").put("appid", "101").put("appname", "三国群英")));
            case "/user/game/startservice":
                return api(new JSONArray().put(new JSONObject().put("id", "1").put("apkid", "101")
                        .put("apkname", "三国群英").put("area_service", "一区").put("start_time", "2030-01-01 10:00")));
            default:
                return apiFailure("no " + path);
        }
    }

    private JSONObject game(String apkId, String name, String giftCount) throws JSONException {
        return new JSONObject().put("apkid", apkId).put("apkicon", "").put("apkname", name)
                .put("apkpackage", "com.example.game" + apkId).put("status", "1").put("gift_nums", giftCount)
                .put("downurl", url() + "/apk/" + apkId);
    }

    /** Marks a gift code of the game taken; false when it isn't one or is taken. */
    private boolean take(String apkId, String codeId) {
        return codeId != null && codeId.startsWith(apkId + "-") && takenCodes.add(codeId);
    }

    private void sendCode(String uid, String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codesByPhone.put(phone, code);
        codesByUid.put(uid, code);
        System.out.println("[sdk server] code " + code + " sent to " + phone);
    }

    private String phoneOf(String code) {
        for (Map.Entry<String, String> entry : codesByPhone.entrySet()) {
            if (entry.getValue().equals(code)) {
                return entry.getKey();
            }
        }
        return null;
    }

    // replies

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", ok ? "1" : "0");
    }

    private static JSONObject userFailure(String message) throws JSONException {
        return new JSONObject().put("xsta", "0").put("message", message);
    }

    private static JSONObject api(Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("xsta", "1").put("message", "");
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject apiFailure(String message) throws JSONException {
        return userFailure(message);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    // the coin calls' cipher (see app.payment.CoinCipher)

    private static Map<String, String> decryptForm(Map<String, String> form) throws Exception {
        Map<String, String> plain = new HashMap<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            plain.put(decrypt(entry.getKey()), decrypt(entry.getValue()));
        }
        return plain;
    }

    private static String decryptPassword(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return decrypt(new String(bytes, StandardCharsets.UTF_8));
    }

    private static String decrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(COIN_SECRET.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
