/*
 * Callers first store device and app values through the setters, then each request method queues
 * one task on a single worker thread. The task builds a form from those values, the session token
 * and its own pairs, and posts it. It turns the JSON code into an Action.Response ordinal, stores
 * what a success carries (or forgets the session on LOGIN_FAIL) and then broadcasts the result.
 * initApplication must run before the first answer is reported. Because the worker runs tasks in
 * order, a profile queued first has set the passport host before later requests pick their target.
 */
package com.norlavex.nat.components;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bridge to the EGLS server. Each request is a form-encoded POST over HTTP on one worker
 * thread: the profile to Settings.eglsDomain, every other request to the passport host the profile
 * named. Every value set here goes with every request, and so does the session token of the
 * signed-in user. The server answers JSON {"code": an Action.Response name, "message": ..., ...};
 * what it carries is kept for the getters, then the result goes out as the app's own broadcast
 * com.norlavex.support.RECEIVER (state 1 answered, 2 unreachable; requestCode; responseCode;
 * message).
 */
public class EglsNative {

    private static final String TAG = "EglsNative";
    private static final String RECEIVER = "com.norlavex.support.RECEIVER";

    /**
     * Set only by initApplication and read by report for the package name and the broadcast, so it
     * must be set before any queued request finishes.
     */
    private static Application application;
    /**
     * Created lazily by send and shared by all requests, so they run one at a time in the order
     * they were queued; release shuts it down and nulls it, and the next send starts a fresh one.
     */
    private static ExecutorService worker;
    /**
     * Insertion order is kept, so form fields go out in the order keys were first set; a repeated
     * key takes the new value but keeps its first position. Reads and writes lock on the map
     * itself.
     */
    private static final Map<String, String> values = new LinkedHashMap<String, String>();
    /**
     * The request code of the last captcha send, read by requestEglsCaptchaValidate; until a send
     * happens it holds the SDK_ACTIVITY ordinal.
     */
    private static volatile int captchaScene = Action.Request.SDK_ACTIVITY.ordinal();

    // what the answers carried
    private static volatile String passportUrl = "";
    private static volatile String clientVersionStatus = "";
    private static volatile String agreementUri = "";
    private static volatile String policyUri = "";
    private static volatile String portalUrl = "";
    /**
     * Null until a successful answer carrying passportHost arrives, and null again after release;
     * an answer without areaCodes leaves an empty array instead.
     */
    private static volatile String[] areaCodeInfos;
    private static volatile String userToken = "";
    private static volatile String userId = "";
    private static volatile String userPassport = "";
    private static volatile String userMobile = "";
    private static volatile String userMail = "";
    private static volatile String userNewSign = "";
    private static volatile String userIdentityNumber = "";
    /**
     * Always replaced with a new set, never changed after being published, so a reader on another
     * thread sees either the old or the new set whole.
     */
    private static volatile Set<String> userBinds = new HashSet<String>();
    private static volatile String channelAccessToken = "";
    private static volatile String channelOpenId = "";
    private static volatile String tradeResult = "";

    public static void initApplication(Application app) {
        application = app;
    }

    /**
     * shutdownNow interrupts the running task and drops the queued ones, so dropped requests never
     * broadcast. The session and profile values are cleared but the values map is kept, so later
     * requests go to Settings.eglsDomain until a profile answer sets the host again.
     */
    public static synchronized void release() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
        clearSession();
        passportUrl = "";
        clientVersionStatus = "";
        agreementUri = "";
        policyUri = "";
        portalUrl = "";
        areaCodeInfos = null;
    }

    // ---- values sent with every request ----

    private static void set(String key, String value) {
        synchronized (values) {
            // A null becomes an empty string so form never hands null to URLEncoder.encode.
            values.put(key, value == null ? "" : value);
        }
    }

    public static void setEnableLog(String value) {
        set("enableLog", value);
    }

    public static void setPackage(String value) {
        set("package", value);
    }

    public static void setClientVersion(String value) {
        set("clientVersion", value);
    }

    public static void setSdkVersion(String value) {
        set("sdkVersion", value);
    }

    public static void setMac(String value) {
        set("mac", value);
    }

    public static void setUdid(String value) {
        set("udid", value);
    }

    public static void setDevice(String value) {
        set("deviceModel", value);
    }

    public static void setBrand(String value) {
        set("brand", value);
    }

    public static void setChip(String value) {
        set("chip", value);
    }

    public static void setImei(String value) {
        set("imei", value);
    }

    public static void setAndroidId(String value) {
        set("androidId", value);
    }

    public static void setSerialNo(String value) {
        set("serialNo", value);
    }

    public static void setPlatformVersion(String value) {
        set("platformVersion", value);
    }

    public static void setPlatformIsRoot(String value) {
        set("platformIsRoot", value);
    }

    public static void setLocale(String value) {
        set("locale", value);
    }

    public static void setAppId(String value) {
        set("appId", value);
    }

    public static void setWeChatAppId(String value) {
        set("weChatAppId", value);
    }

    public static void setQQAppId(String value) {
        set("qqAppId", value);
    }

    public static void setGoogleClientId(String value) {
        set("googleClientId", value);
    }

    public static void setFacebookApplicationId(String value) {
        set("facebookAppId", value);
    }

    public static void setAliAppId(String value) {
        set("aliAppId", value);
    }

    public static void setOneStoreAppId(String value) {
        set("oneStoreAppId", value);
    }

    public static void setAdid(String value) {
        set("adid", value);
    }

    public static void setFrom(String value) {
        set("from", value);
    }

    public static void setUserSubgame(String value) {
        set("subgame", value);
    }

    public static void setUserRoleId(String value) {
        set("roleId", value);
    }

    public static void setUserLevel(String value) {
        set("roleLevel", value);
    }

    public static void setUserVipLevel(String value) {
        set("vipLevel", value);
    }

    public static void setPassportUrl(String value) {
        // A later successful answer with passportHost overwrites this value, so it only holds
        // until the next profile answer.
        passportUrl = value == null ? "" : value;
    }

    // ---- getters ----

    public static boolean isHaveUserRecord() {
        // True as soon as a successful answer with uid stored a non-empty token, and false after
        // logout, release or a LOGIN_FAIL on a session request.
        return userToken.length() > 0;
    }

    public static String getPassportUrl() {
        return passportUrl;
    }

    public static String getClientVersionStatus() {
        return clientVersionStatus;
    }

    public static String getAgreementURI() {
        return agreementUri;
    }

    public static String getPolicyURI() {
        return policyUri;
    }

    public static String[] getAreaCodeInfos() {
        // Hands out the stored array itself, not a copy, and may be null before the first profile
        // answer.
        return areaCodeInfos;
    }

    public static String getPortalURL() {
        return portalUrl;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserPassport() {
        return userPassport;
    }

    public static String getUserMobile() {
        return userMobile;
    }

    public static String getUserMail() {
        return userMail;
    }

    public static String getUserNewSign() {
        return userNewSign;
    }

    public static String getUserIdentityNumber() {
        return userIdentityNumber;
    }

    public static String getChannelAccessToken() {
        return channelAccessToken;
    }

    public static String getChannelOpenId() {
        return channelOpenId;
    }

    public static String getTradeResult() {
        return tradeResult;
    }

    public static boolean isMultiBindMail() {
        // Matches the exact strings the server listed under binds in the last user answer; the set
        // is empty after the session is cleared.
        return userBinds.contains("MAIL");
    }

    public static boolean isMultiBindMobile() {
        return userBinds.contains("MOBILE");
    }

    public static boolean isMultiBindWechat() {
        return userBinds.contains("WECHAT");
    }

    public static boolean isMultiBindQQ() {
        return userBinds.contains("QQ");
    }

    public static boolean isMultiBindGoogle() {
        return userBinds.contains("GOOGLE");
    }

    public static boolean isMultiBindFacebook() {
        return userBinds.contains("FACEBOOK");
    }

    public static boolean isMultiBindCR() {
        return userBinds.contains("CR");
    }

    public static boolean isMultiBindLINE() {
        return userBinds.contains("LINE");
    }

    // ---- profile and session ----

    public static void requestEglsSdkProfile(String serverId, String eglsDomain) {
        // The profile goes to the domain given here rather than the stored passport host, and its
        // result is reported under the REQUEST_POLICY code.
        send(Action.Request.REQUEST_POLICY, eglsDomain, "/sdk/profile", "serverId", serverId);
    }

    public static void requestEglsSdkActivity(String reserve) {
        send(Action.Request.SDK_ACTIVITY, null, "/sdk/activity", "reserve", reserve);
    }

    public static void requestEglsAccountQuery() {
        send(Action.Request.QUERY_ACCOUNT, null, "/user/query");
    }

    /**
     * The result is reported under the same request code as requestEglsSdkActivity, so a listener
     * cannot tell the two apart by code.
     */
    public static void requestEglsKeepAlive() {
        // no request code stands for keep-alive: SDK_ACTIVITY is the one the helper ignores
        send(Action.Request.SDK_ACTIVITY, null, "/user/keepalive");
    }

    public static void requestIdentityCardVerify(String realName, String idNumber) {
        send(Action.Request.REAL_NAME_AUTHENTICATION, null, "/user/realname", "realName", realName, "idNumber", idNumber);
    }

    // ---- sign-in ----

    public static void requestEglsGuestLogin(String deviceAccount) {
        send(Action.Request.LOGIN_QUICK, null, "/user/guest", "device", deviceAccount);
    }

    public static void requestEglsAccountLogin(String account, String password) {
        send(Action.Request.LOGIN, null, "/user/login", "account", account, "password", password);
    }

    /** type is the ordinal of a LOGIN_THIRD_* request, reported back as the request code. */
    public static void requestChannelAuth(String type, String uid, String token, String extra) {
        // Parsing happens on the caller's thread before anything is queued, so a non-numeric type
        // throws here and no broadcast follows; an ordinal outside Action.Request throws inside
        // channelOf.
        int request = Integer.parseInt(type);
        send(request, null, "/user/channel/auth", "channel", channelOf(request), "channelUid", uid, "channelToken", token, "extra", extra);
    }

    /** type is the ordinal of a BIND_THIRD_* request; the callers pass the channel token first. */
    public static void requestChannelBind(String type, String token, String uid, String extra) {
        int request = Integer.parseInt(type);
        // Fields go out by name, so the token and uid land in channelToken and channelUid whatever
        // order the caller gives them in.
        send(request, null, "/user/channel/bind", "channel", channelOf(request), "channelUid", uid, "channelToken", token, "extra", extra);
    }

    // ---- verify codes, register, bind, password ----

    public static void requestEglsMobileVerifyForRegister(String mobile) {
        send(Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE, null, "/user/verify", "purpose", "REGISTER", "type", "MOBILE", "account", mobile);
    }

    public static void requestEglsMailVerifyForRegister(String mail) {
        send(Action.Request.SEND_MAIL_REGISTER_AUTH_CODE, null, "/user/verify", "purpose", "REGISTER", "type", "MAIL", "account", mail);
    }

    public static void requestEglsMobileVerifyForBind(String mobile) {
        send(Action.Request.SEND_MOBILE_AUTH_CODE, null, "/user/verify", "purpose", "BIND", "type", "MOBILE", "account", mobile);
    }

    public static void requestEglsMailVerifyForBind(String mail) {
        send(Action.Request.SEND_MAIL_AUTH_CODE, null, "/user/verify", "purpose", "BIND", "type", "MAIL", "account", mail);
    }

    public static void requestEglsMobileRegister(String mobile, String password, String authCode) {
        send(Action.Request.REGISTER_MOBILE, null, "/user/register", "type", "MOBILE", "account", mobile, "password", password, "code", authCode);
    }

    public static void requestEglsMailRegister(String mail, String password, String authCode) {
        send(Action.Request.REGISTER_MAIL, null, "/user/register", "type", "MAIL", "account", mail, "password", password, "code", authCode);
    }

    public static void requestEglsMobileBind(String mobile, String password, String authCode, String userToken) {
        send(Action.Request.BIND_MOBILE, null, "/user/bind", "type", "MOBILE", "account", mobile, "password", password, "code", authCode, "userToken", userToken);
    }

    public static void requestEglsMailBind(String mail, String password, String authCode, String userToken) {
        send(Action.Request.BIND_MAIL, null, "/user/bind", "type", "MAIL", "account", mail, "password", password, "code", authCode, "userToken", userToken);
    }

    public static void requestEglsMobileRebind(String mobile, String authCode) {
        send(Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND, null, "/user/rebind", "type", "MOBILE", "account", mobile, "code", authCode);
    }

    public static void requestEglsMailRebind(String mail, String authCode) {
        send(Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND, null, "/user/rebind", "type", "MAIL", "account", mail, "code", authCode);
    }

    /** scene is the ordinal of a CAPTCHA_SEND_FOR_* request, reported back as the request code. */
    public static void requestEglsCaptchaSend(String target, String targetType, String scene) {
        int request = Integer.parseInt(scene);
        // Stored before the send is queued, so a validate issued right afterwards is already
        // reported under this scene.
        captchaScene = request;
        // The request code travels back as the ordinal, while the server gets the enum name as the
        // scene; for example, ordinal n sends Action.Request.values()[n].name().
        send(request, null, "/user/captcha/send", "target", target, "targetType", targetType, "scene", Action.Request.values()[request].name());
    }

    /** Checks a code against the last captcha sent; the result comes under that captcha's scene. */
    public static void requestEglsCaptchaValidate(String code) {
        // The scene is read when this is called, so if captchas for two scenes were sent, the
        // validate reports under whichever send came last.
        send(captchaScene, null, "/user/captcha/validate", "code", code);
    }

    public static void requestEglsPasswordModify(String oldPassword, String newPassword) {
        send(Action.Request.CHANGE_PASSWORD, null, "/user/password/modify", "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public static void requestEglsPasswordReset(String account, String authCode) {
        send(Action.Request.RESET_PASSWORD, null, "/user/password/reset", "account", account, "code", authCode);
    }

    // ---- orders ----

    public static void googlePay(String productId, String amount, String orderInfo) {
        pay(Action.Request.GOOGLE, "google", productId, amount, orderInfo);
    }

    public static void aliPay(String productId, String amount, String orderInfo) {
        pay(Action.Request.ALI, "alipay", productId, amount, orderInfo);
    }

    public static void wxPay(String productId, String amount, String orderInfo) {
        pay(Action.Request.WX, "wechat", productId, amount, orderInfo);
    }

    public static void oneStorePay(String productId, String amount, String orderInfo) {
        pay(Action.Request.ONE_STORE, "onestore", productId, amount, orderInfo);
    }

    public static void ecPay(String productId, String amount, String orderInfo) {
        pay(Action.Request.EC, "ec", productId, amount, orderInfo);
    }

    public static void ebPay(String productId, String amount, String orderInfo) {
        pay(Action.Request.EB, "eb", productId, amount, orderInfo);
    }

    public static void myCardPay(String productId, String amount, String orderInfo, String productName, String type, String sandbox) {
        pay(Action.Request.MYCARD, "mycard", productId, amount, orderInfo, "productName", productName, "type", type, "sandbox", sandbox);
    }

    public static void gashPay(String productId, String amount, String orderInfo, String currency, String ip) {
        pay(Action.Request.GASH, "gash", productId, amount, orderInfo, "currency", currency, "ip", ip);
    }

    public static void cardPay(String productId, String amount, String orderInfo, String cardType, String cardNumber, String cardPassword) {
        pay(Action.Request.CARD, "card", productId, amount, orderInfo, "cardType", cardType, "cardNumber", cardNumber, "cardPassword", cardPassword);
    }

    public static void adyenPay(String productId, String amount, String orderInfo, String country, String locale, String session, String sessionExtra) {
        pay(Action.Request.ADYEN, "adyen", productId, amount, orderInfo, "country", country, "payLocale", locale, "session", session, "sessionExtra", sessionExtra);
    }

    private static void pay(Action.Request request, String channel, String productId, String amount, String orderInfo, String... extra) {
        // Cleared at order time so getTradeResult reads empty until this order's success answer
        // brings a trade field; a failed order leaves it empty.
        tradeResult = "";
        // Six slots hold the productId, amount and orderInfo pairs and the extras follow as
        // further pairs; myCardPay's six extra strings make a twelve-element array.
        String[] params = new String[6 + extra.length];
        params[0] = "productId";
        params[1] = productId;
        params[2] = "amount";
        params[3] = amount;
        params[4] = "orderInfo";
        params[5] = orderInfo;
        System.arraycopy(extra, 0, params, 6, extra.length);
        send(request.ordinal(), null, "/paycenter/" + channel + "/order", params);
    }

    // ---- transport ----

    private static void send(Action.Request request, String host, String path, String... params) {
        send(request.ordinal(), host, path, params);
    }

    /**
     * Synchronized so that lazy creation of the worker cannot race with release; the caller only
     * queues the task and returns at once.
     */
    private static synchronized void send(final int request, final String host, final String path, final String... params) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String target = host;
                if (target == null) {
                    // The host is chosen when the task runs, not when it is queued, so a request
                    // queued behind the profile uses the passport host that answer stored; an
                    // empty host falls back to Settings.eglsDomain.
                    target = passportUrl.length() > 0 ? passportUrl : Settings.eglsDomain;
                }
                JSONObject answer;
                try {
                    // Only an IOException from connecting, writing, reading or wrapping the JSON
                    // reaches the catch, and that is reported as state 2.
                    answer = post("http://" + target + path, form(params));
                } catch (IOException exception) {
                    Log.d(TAG, path + " unreachable: " + exception);
                    report(2, request, Action.Response.FAIL.ordinal(), exception.toString());
                    return;
                }
                // A missing code counts as FAIL, and so does a name with no matching
                // Action.Response, because response starts at FAIL and only an exact name match
                // changes it.
                String code = answer.optString("code", Action.Response.FAIL.name());
                int response = Action.Response.FAIL.ordinal();
                for (Action.Response value : Action.Response.values()) {
                    if (value.name().equals(code)) {
                        response = value.ordinal();
                    }
                }
                // Only SUCCESS answers feed keep. A LOGIN_FAIL clears the session unless the path
                // is one of the three sign-in paths, where a failed sign-in has no live session to
                // drop.
                if (response == Action.Response.SUCCESS.ordinal()) {
                    keep(answer);
                } else if (response == Action.Response.LOGIN_FAIL.ordinal() && !path.equals("/user/login")
                        && !path.equals("/user/guest") && !path.equals("/user/channel/auth")) {
                    // the server no longer knows the session
                    clearSession();
                }
                // State 1 covers every answered request, including an HTTP error that post turned
                // into a FAIL answer; the message is empty when the answer has none.
                report(1, request, response, answer.optString("message", ""));
            }
        });
    }

    /**
     * Fields are gathered in order: shared values, then the token, then the request's pairs. A
     * later put overrides an earlier key, so a request pair named like a shared value, such as
     * locale, replaces it for this request only.
     */
    private static String form(String[] params) throws IOException {
        Map<String, String> all;
        synchronized (values) {
            all = new LinkedHashMap<String, String>(values);
        }
        if (userToken.length() > 0) {
            all.put("token", userToken);
        }
        // Pairs are read two at a time; with an odd count the last key has no value and is
        // skipped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            all.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are UTF-8 percent-encoded as form data, with spaces becoming plus
            // signs, matching the Content-Type header set in post.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static JSONObject post(String url, String body) throws IOException {
        Log.d(TAG, "POST " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(NetUtil.TIMEOUT);
            connection.setReadTimeout(NetUtil.TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, which may be null; then the text
            // stays empty, fails to parse, and the answer becomes FAIL with a message such as HTTP
            // 500.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                in.close();
                text = buffer.toString("UTF-8");
            }
            try {
                return new JSONObject(text);
            } catch (JSONException exception) {
                JSONObject failure = new JSONObject();
                failure.put("code", Action.Response.FAIL.name());
                failure.put("message", "HTTP " + status);
                return failure;
            }
        } catch (JSONException exception) {
            // Only the puts in the fallback above can throw here, and wrapping them as IOException
            // makes send report state 2.
            throw new IOException(exception);
        } finally {
            // Disconnecting in finally releases the connection on every path, including thrown
            // exceptions.
            connection.disconnect();
        }
    }

    /** Keeps what a successful answer carries for the getters. */
    private static void keep(JSONObject answer) {
        // Each group is keyed on a marker field, and fields missing from the answer become empty
        // through optString. For example, an answer with passportHost but no portalUrl sets
        // portalUrl to an empty string.
        if (answer.has("passportHost")) {
            passportUrl = answer.optString("passportHost");
            clientVersionStatus = answer.optString("clientVersionStatus");
            agreementUri = answer.optString("agreementUri");
            policyUri = answer.optString("policyUri");
            portalUrl = answer.optString("portalUrl");
            JSONArray areas = answer.optJSONArray("areaCodes");
            String[] infos = new String[areas == null ? 0 : areas.length()];
            for (int i = 0; i < infos.length; i++) {
                // Each area entry is stored as its JSON text, one string per array element in
                // server order.
                infos[i] = areas.optJSONObject(i).toString();
            }
            areaCodeInfos = infos;
        }
        // A uid marks a user answer, and all user fields are replaced together, including the
        // token that form sends with later requests and the binds set.
        if (answer.has("uid")) {
            userId = answer.optString("uid");
            userToken = answer.optString("token");
            userPassport = answer.optString("passport");
            userMobile = answer.optString("mobile");
            userMail = answer.optString("mail");
            userIdentityNumber = answer.optString("identityNumber");
            Set<String> binds = new HashSet<String>();
            JSONArray list = answer.optJSONArray("binds");
            for (int i = 0; list != null && i < list.length(); i++) {
                binds.add(list.optString(i));
            }
            userBinds = binds;
        }
        if (answer.has("newSign")) {
            // Kept only when present, so a user answer without newSign leaves the earlier value
            // until the session is cleared.
            userNewSign = answer.optString("newSign");
        }
        if (answer.has("channelOpenId")) {
            channelOpenId = answer.optString("channelOpenId");
            channelAccessToken = answer.optString("channelAccessToken");
        }
        if (answer.has("trade")) {
            tradeResult = answer.optString("trade");
        }
    }

    /** Forgets the signed-in user; the profile stays. */
    public static synchronized void logout() {
        // Only clears local state and sends nothing to the server; the profile values and the
        // values map stay.
        clearSession();
    }

    /**
     * Runs on the worker thread after a LOGIN_FAIL and on the caller's thread from logout and
     * release. It also drops the channel tokens and the trade result.
     */
    private static void clearSession() {
        userToken = "";
        userId = "";
        userPassport = "";
        userMobile = "";
        userMail = "";
        userNewSign = "";
        userIdentityNumber = "";
        userBinds = new HashSet<String>();
        channelAccessToken = "";
        channelOpenId = "";
        tradeResult = "";
    }

    private static void report(int state, int request, int response, String message) {
        Log.d(TAG, "result " + state + "," + request + "," + response + "," + message);
        Intent intent = new Intent(RECEIVER);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(application.getPackageName());
        intent.putExtra("state", state);
        intent.putExtra("requestCode", request);
        intent.putExtra("responseCode", response);
        intent.putExtra("message", message);
        application.sendBroadcast(intent);
    }

    /** The channel a LOGIN_THIRD_* or BIND_THIRD_* request names. */
    private static String channelOf(int request) {
        // Matches on the suffix of the request's enum name, so a name ending in _THIRD_WE_CHAT
        // yields WECHAT; a name matching no entry yields an empty channel string.
        String name = Action.Request.values()[request].name();
        String[][] channels = {{"WE_CHAT", "WECHAT"}, {"QQ", "QQ"}, {"GOOGLE", "GOOGLE"}, {"FACEBOOK", "FACEBOOK"},
                {"CR", "CR"}, {"LINE", "LINE"}, {"GAMEPLUS", "GAMEPLUS"}};
        for (String[] channel : channels) {
            if (name.endsWith("_THIRD_" + channel[0])) {
                return channel[1];
            }
        }
        return "";
    }
}
