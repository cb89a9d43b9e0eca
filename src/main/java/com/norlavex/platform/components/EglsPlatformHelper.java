/*
 * Singleton that connects the game activity, the SDK's own account and payment pages, and the
 * EglsNative request layer. Public sign-in, bind, register, captcha, password and payment methods
 * fill in AccountInfo and fire native requests. Answers arrive as broadcasts that PlatformReceiver
 * hands to handleResultFromPlatform. That dispatcher routes each request kind to handlers that
 * update currentAccount and savedAccount, persist them through AccountDatabase, invoke the
 * per-flow OnSimpleActionCallback fields or the SDKActionHandler, and finally tell the page on top
 * of pageStack. The receiver is registered only by onGameCreate's init listener, which also pushes
 * device data into EglsNative, restores the saved account and requests the profile. A successful
 * login starts a keep-alive thread that pings roughly every 30 minutes.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.AreaCodeInfo;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsPlatformHelper {
    /**
     * Guards startKeepAlive so that only one keep-alive thread is launched, and doubles as that
     * thread's loop condition. Nothing in this class sets it back to false once it is true, so the
     * loop runs for the life of the process.
     */
    private boolean keepAliveStarted = false;
    /**
     * Seconds left until the next keep-alive ping. The keep-alive thread decrements it after each
     * one-second sleep. When it reaches 0, the thread sends a request and resets it to 1800, so
     * pings go out about every 30 minutes.
     */
    private int keepAliveCountdown = 1800;
    /**
     * Each callback field below belongs to one request flow and is stored by its public entry
     * method. Most are invoked from the result handlers with 0 for success or 2 for failure; the
     * profile, session, account-bind and unbind ones are only stored and exposed through getters
     * here. onGameDestroy clears them all.
     */
    private OnSimpleActionCallback profileCallback = null;
    private OnSimpleActionCallback sessionCallback = null;
    private OnSimpleActionCallback accountBindCallback = null;
    private OnSimpleActionCallback unbindCallback = null;
    private OnSimpleActionCallback mobileRegisterCallback = null;
    private OnSimpleActionCallback mobileBindCallback = null;
    private OnSimpleActionCallback mailRegisterCallback = null;
    private OnSimpleActionCallback mailBindCallback = null;
    private OnSimpleActionCallback loginCallback = null;
    private OnSimpleActionCallback passwordChangeCallback = null;
    private OnSimpleActionCallback passwordResetCaptchaCallback = null;
    private OnSimpleActionCallback passwordResetCallback = null;
    /**
     * Set to true by handleTokenFailure, and back to false after a login success or a third-party
     * bind success. While it is false, onGameResume also forwards the game activity to
     * ActivityStack.onResume.
     */
    private boolean initialized = false;
    /**
     * Keeps requestProfile from sending a second profile request while one is outstanding. It is
     * cleared whenever a REQUEST_POLICY answer arrives, success or failure, so the 3-second retry
     * threads can send again.
     */
    private boolean profileRequested = false;
    /**
     * Set by the sign-in and register entry points. When a later QUERY_ACCOUNT succeeds while it
     * is true, the account is filled from native data, saved and reported through onHandleLogin. A
     * transport error while it is true is reported as a login error. Every one of those paths
     * clears it again.
     */
    private boolean bindRequest = false;
    /**
     * Wall-clock time in milliseconds, stamped just before each native request is sent.
     */
    private long lastRequestTime = 0;
    /**
     * SDK pages ordered by when they last came to the front, with the most recent on top. The
     * lifecycle hooks push, reorder and remove entries. Lookups convert Stack.search's 1-based
     * distance from the top into a 0-based index from the bottom.
     */
    private Stack<EglsBaseActivity> pageStack = new Stack<EglsBaseActivity>();
    /**
     * Last SDK page that was created, started, resumed or given an activity result. Result
     * handlers forward to it and skip that step when it is null. onPageDestroy does not clear it,
     * so it can still point at a destroyed page.
     */
    private EglsBaseActivity currentPage = null;
    private PlatformReceiver receiver = null;
    private BaseInitProcessListener initProcessListener = null;
    /**
     * Account of the flow in progress. Each sign-in, register or bind entry builds it, channel
     * helper callbacks and result handlers fill it in, and it becomes savedAccount once a login
     * query or a guest-to-channel bind completes.
     */
    private AccountInfo currentAccount = null;
    /**
     * Account restored from the first AccountDatabase row during init, or persisted after a login.
     * It stays null when none exists; the bind entry points do nothing while it is null, and
     * startPurchase requires it.
     */
    private AccountInfo savedAccount = null;
    /**
     * Created only by showWebView. loadWebUrl dereferences it, so showWebView must have run before
     * any portal URL is loaded.
     */
    private EglsWebView webView;
    /**
     * Set by setBanner and consumed on the next onGameResume. That call shows bannerUrl at most
     * once and then clears the flag.
     */
    private boolean bannerPending = false;
    private String bannerUrl = "";
    /**
     * When true, requestProfile asks for server "0". A successful profile then uses a fixed
     * sandbox passport host, which is also pushed back to EglsNative, instead of the host reported
     * by the native layer.
     */
    public boolean testServer = false;
    /**
     * Forwarded to EglsPurchaseActivity as isSandboxMode by startPurchase; setSandboxPayment and
     * direct writes both change it.
     */
    public boolean sandboxPayment = false;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private EglsPlatformHelper() {
    }

    /**
     * Creates the single instance lazily on first call. It is synchronized, so two threads calling
     * it at the same time cannot each create one. The retry and keep-alive threads in this class
     * also reach the helper through this method.
     */
    public static synchronized EglsPlatformHelper getInstance() {
        if (instance == null) {
            instance = new EglsPlatformHelper();
        }
        return instance;
    }

    private static EglsPlatformHelper instance;

    /**
     * Picks the mobile or mail rebind request from isMobile and sends only the account and
     * captcha. No callback is stored, so the answer reaches only the current page through
     * handleResultFromPlatform.
     */
    public void rebindAccount(boolean isMobile, String account, String captcha) {
        if (isMobile) {
            requestMobileRebind(account, captcha);
        } else {
            requestMailRebind(account, captcha);
        }
    }

    /**
     * Binds with an empty mobile or mail address plus a password, auth code and user token.
     * bindMobile and bindMail do the opposite, sending the address with an empty token.
     * currentAccount is not replaced here, so the bind handlers use whatever account the previous
     * flow left in it.
     */
    public void bindChannel(boolean isMobile, String password, String authCode, String token) {
        if (isMobile) {
            requestMobileBind("", password, authCode, token);
        } else {
            requestMailBind("", password, authCode, token);
        }
    }

    /**
     * Finishes the given activity if there is one, then ends the whole process with status 0. The
     * init listener also calls it when it receives process type 2.
     */
    public void exitApp(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Checks the card-payment input in a fixed order and shows a toast only for the first problem
     * found: missing trade data, then card number, then card password. With a null activity it
     * returns silently.
     */
    public void startPayment(Activity activity, int payType, String productId, String amount, String orderInfo, String cardNumber, String cardPassword) {
        if (activity == null) {
            return;
        }
        // Because && binds tighter than ||, this rejects a CP game with empty orderInfo, and it
        // rejects any game whose productId or amount is empty.
        if (EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(orderInfo) || (FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(amount))) {
            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            return;
        } else if (FormatUtil.isEmpty(cardNumber)) {
            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_46), Toast.LENGTH_SHORT).show();
            return;
        } else if (FormatUtil.isEmpty(cardPassword)) {
            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_47), Toast.LENGTH_SHORT).show();
            return;
        }
        // Maps the payment type ordinal to a one-letter card type for the native call. For
        // example, payType equal to Action.Step.UNICOM_PAY.ordinal() gives "u". Any type other
        // than the four listed sends an empty string.
        String cardType = payType == Action.Step.MOBILE_PAY.ordinal() ? "m"
                : payType == Action.Step.UNICOM_PAY.ordinal() ? "u"
                : payType == Action.Step.TELECOM_PAY.ordinal() ? "t"
                : payType == Action.Step.J_CARD_PAY.ordinal() ? "j" : "";
        sendCardPay(productId, amount, orderInfo, cardType, cardNumber, cardPassword);
    }

    /**
     * Opens EglsPurchaseActivity with the trade data in a Bundle after two gates. First, a native
     * user record must exist. Second, the trade must be payable. The activity then drives the
     * purchase itself.
     */
    public void startPurchase(Activity activity, String tradeCurrency, String productId, String productName, String cpOrderInfo, String inAppType, int initVersion) {
        // Without a user record only a toast is shown, and only if an activity was passed.
        if (!EglsNative.isHaveUserRecord()) {
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_78), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Rejects when payment is turned off, or the amount is empty or written as "0", "0.0" or
        // "0.00", or the product id or name is empty, or a CP game has no order info. Other
        // spellings such as "0.000" pass this check. From here on the activity must be non-null.
        if (EglsSupport.getInstance().isNonePay() || (FormatUtil.isEmpty(tradeCurrency) || tradeCurrency.equals("0") || tradeCurrency.equals("0.0") || tradeCurrency.equals("0.00")) || (FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(productName)) || (EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo))) {
            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            return;
        }
        // The extra pay parameter is read from the bundle that AppUtil.getAppMeta returns, under
        // EGLS_PAY_OTHER_PARAM, and defaults to an empty string.
        String otherParam = AppUtil.getAppMeta(activity).getString("EGLS_PAY_OTHER_PARAM", "");
        Bundle bundle = new Bundle();
        bundle.putString("amount", tradeCurrency);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("cpOrderInfo", cpOrderInfo);
        // payUnit is whatever setPayCurrency last stored in Settings.eglsPayCurrency.
        bundle.putString("payUnit", Settings.eglsPayCurrency);
        bundle.putBoolean("isSandboxMode", sandboxPayment);
        bundle.putString("otherParam", otherParam);
        bundle.putInt("flag", initVersion);
        // The role fields are read from savedAccount, so savedAccount must be non-null here. Their
        // values are those last written by updateRoleInfo.
        bundle.putString("serverId", getInstance().getSavedAccount().getServerId());
        bundle.putString("roleId", getInstance().getSavedAccount().getRoleId());
        bundle.putInt("roleLevel", getInstance().getSavedAccount().getRoleLevel());
        bundle.putInt("vipLevel", getInstance().getSavedAccount().getVipLevel());
        // Falls back to "inapp" whenever FormatUtil.isEmpty reports inAppType empty.
        bundle.putString("purchaseType", (!FormatUtil.isEmpty(inAppType) ? inAppType : "inapp"));
        Intent intent = new Intent(activity, EglsPurchaseActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Each payWith method below has the same shape. A null activity is ignored. When TradeInfo
     * reports isTradeInfoReady, the matching native request is sent; otherwise the missing-trade
     * toast is shown.
     */
    public void payWithAliPay(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendAliPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithWeChat(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendWxPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithGoogle(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendGooglePay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends MyCard type "1" together with the sandbox flag as the text "true" or "false", produced
     * by string concatenation. payWithMyCardSecondary is identical except that it sends type "2".
     */
    public void payWithMyCard(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendMyCardPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo(), info.getProductName(), "1", "" + info.isSandBox());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithMyCardSecondary(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendMyCardPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo(), info.getProductName(), "2", "" + info.isSandBox());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithOneStore(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendOneStorePay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The currency is fixed to "TWD", and the device IPv4 address from AppUtil is sent along with
     * the order.
     */
    public void payWithGash(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendGashPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo(), "TWD", AppUtil.getDeviceIPv4());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike the other payWith methods, this one does not call native directly. It first asks
     * AdyenHelper for a payment session; see sendAdyenPay.
     */
    public void payWithAdyen(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendAdyenPay(activity, info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithEcPay(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendEcPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void payWithEbPay(Activity activity, TradeInfo info) {
        if (activity != null) {
            if (info != null && info.isTradeInfoReady()) {
                sendEbPay(info.getProductId(), info.getAmount(), info.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a type "1" account from the typed credentials, passing true to both setters.
     * handleLoginRequest later runs both stored values through AppUtil.deCode before sending the
     * account login.
     */
    public void signInWithEgls(Activity activity, String account, String password, boolean isBind) {
        bindRequest = isBind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        accountInfo.setUserAccount(account, true);
        accountInfo.setUserPassword(password, true);
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * Type "9" carries the caller's uid, which handleLoginRequest passes to
     * GamePlusHelper.requestLogin. There is no bind path for this type.
     */
    public void signInWithGamePlus(Activity activity, String uid, boolean isBind) {
        bindRequest = isBind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setChannelUid(uid);
        accountInfo.setAccountType("9");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * The channel sign-in entries below only set bindRequest and the account type; channel
     * credentials are filled in later by the helper's callback. The type string picks the branch
     * in handleLoginRequest: "4" WeChatSocialHelper, "5" TencentHelper, "2" GoogleSignInHelper,
     * "3" FacebookHelper, "6" CrunchyRollHelper, "8" LINEHelper.
     */
    public void signInWithWeChat(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("4");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void signInWithQQ(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("5");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void signInWithGoogle(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("2");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void signInWithFacebook(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("3");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void signInWithCrunchyroll(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("6");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void signInWithLine(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("8");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * Replays the account loaded from the database during init, or signs in as a guest when none
     * was loaded. The saved AccountInfo object itself becomes currentAccount. Until the login flow
     * ends, edits made to currentAccount therefore also change savedAccount.
     */
    public void signInWithLastAccount(Activity activity, boolean bind) {
        bindRequest = bind;
        if (getInstance().getSavedAccount() != null) {
            EglsTester.printDebug("handleLastLoginRequest():last player account type = " + getInstance().getSavedAccount().getAccountType());
            handleLoginRequest(activity, false, getInstance().getSavedAccount());
        } else {
            signInAsGuest(activity, bind);
        }
    }

    /**
     * Type "0". handleLoginRequest gives it the localized guest nickname and logs in with the
     * device serial number joined to the device unique number.
     */
    public void signInAsGuest(Activity activity, boolean bind) {
        bindRequest = bind;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("0");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * Signs in with an account the caller built. Its type must be one that handleLoginRequest
     * handles; any other type sends no request and fires no callback.
     */
    public void signInWithAccount(Activity activity, boolean bind, AccountInfo accountInfo) {
        bindRequest = bind;
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * The bind entries below do nothing unless an account is saved. Each marks its helper with
     * setNeedLogout and runs handleLoginRequest with isFastLogin true. A channel success then
     * sends requestChannelBind instead of requestChannelAuth, and cancel or error go to the
     * channel-bind handlers. bindRequest is left unchanged.
     */
    public void bindWeChat(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("4");
            currentAccount = accountInfo;
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void bindQQ(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("5");
            currentAccount = accountInfo;
            TencentHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void bindGoogle(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("2");
            currentAccount = accountInfo;
            GoogleSignInHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void bindFacebook(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("3");
            currentAccount = accountInfo;
            FacebookHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    /**
     * Besides marking the helper, needLogout also rules out the stored-credential shortcut in
     * handleLoginRequest's type "6" branch. With isFastLogin true, that shortcut is skipped
     * anyway.
     */
    public void bindCrunchyroll(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("6");
            currentAccount = accountInfo;
            CrunchyRollHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void bindLine(Activity activity) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("8");
            currentAccount = accountInfo;
            LINEHelper.getInstance().setNeedLogout(true);
            getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    /**
     * Initializes the support layer first, then the native layer, then payment. EglsSupport
     * receives the publishment area, app id and version along with a fixed integer argument.
     */
    public void initSdk(Application application, int publishmentArea, String eglsAppId, String appVersion) {
        EglsSupport.getInstance().initApplication(application, publishmentArea, eglsAppId, appVersion, 86868);
        EglsNative.initApplication(application);
        EglsPayment.getInstance().initApplication(application);
    }

    /**
     * Copies role data from the bundle into savedAccount and mirrors the server id, role id, level
     * and VIP level into EglsNative, sending the levels as decimal text. Missing keys default to
     * "0" for ids, "" for names and 0 for numbers. It is ignored when no account is saved.
     * startPurchase reads these values later.
     */
    public void updateRoleInfo(Bundle bundle) {
        if (savedAccount != null) {
            savedAccount.setServerId(bundle.getString("serverId", "0"));
            EglsNative.setUserSubgame(savedAccount.getServerId());
            savedAccount.setServerName(bundle.getString("serverName", ""));
            savedAccount.setRoleId(bundle.getString("roleId", "0"));
            EglsNative.setUserRoleId(savedAccount.getRoleId());
            savedAccount.setRoleName(bundle.getString("roleName", ""));
            savedAccount.setRoleLevel(bundle.getInt("roleLevel", 0));
            EglsNative.setUserLevel("" + savedAccount.getRoleLevel());
            savedAccount.setRoleBalance(bundle.getInt("roleBalance", 0));
            savedAccount.setVipLevel(bundle.getInt("vipLevel", 0));
            EglsNative.setUserVipLevel("" + savedAccount.getVipLevel());
        }
    }

    public void setSessionCallback(OnSimpleActionCallback onSimpleActionCallback) {
        sessionCallback = onSimpleActionCallback;
    }

    /**
     * Replaces loginCallback and queries the server. Outside a login flow, the QUERY_ACCOUNT
     * success branch calls back with 0 and a JSON object holding eglsUid, eglsToken, bindMobile
     * and bindEmail. While bindRequest is set, the login flow consumes the answer and this
     * callback is not called for it. With no user record, the callback gets 2 and "{}" at once.
     */
    public void queryAccount(OnSimpleActionCallback onSimpleActionCallback) {
        loginCallback = onSimpleActionCallback;
        if (EglsNative.isHaveUserRecord()) {
            requestAccountQuery();
        } else if (loginCallback != null) {
            loginCallback.onAction(2, "{}");
        }
    }

    /**
     * Marks only the helper that matches the type. Any type not listed, including "0", "1" and
     * "9", marks all six channel helpers.
     */
    public void setNeedLogoutByType(String type) {
        if (type.equals("4")) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("5")) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("2")) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("3")) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("6")) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        } else if (type.equals("8")) {
            LINEHelper.getInstance().setNeedLogout(true);
        } else {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            TencentHelper.getInstance().setNeedLogout(true);
            GoogleSignInHelper.getInstance().setNeedLogout(true);
            FacebookHelper.getInstance().setNeedLogout(true);
            CrunchyRollHelper.getInstance().setNeedLogout(true);
            LINEHelper.getInstance().setNeedLogout(true);
        }
    }

    /**
     * Stores the callback that handleRegisterVerifySuccess or handleRegisterVerifyError invokes
     * when the SEND_MAIL_REGISTER_AUTH_CODE answer arrives.
     */
    public void requestMailRegisterVerify(String email, OnSimpleActionCallback callback) {
        mailRegisterCallback = callback;
        requestMailVerifyForRegister(email);
    }

    /**
     * Stores the callback but sends only when an account is saved. Without a saved account the
     * callback is never called. requestMobileBindVerify works the same way.
     */
    public void requestMailBindVerify(String email, OnSimpleActionCallback callback) {
        mailBindCallback = callback;
        if (getSavedAccount() != null) {
            requestMailVerifyForBind(email);
        }
    }

    /**
     * Pairs with SEND_MOBILE_REGISTER_AUTH_CODE, whose answer goes to mobileRegisterCallback.
     */
    public void requestMobileRegisterVerify(String mobile, OnSimpleActionCallback callback) {
        mobileRegisterCallback = callback;
        requestMobileVerifyForRegister(mobile);
    }

    public void requestMobileBindVerify(String mobile, OnSimpleActionCallback callback) {
        mobileBindCallback = callback;
        if (getSavedAccount() != null) {
            requestMobileVerifyForBind(mobile);
        }
    }

    /**
     * Only a type "1" account with a native user record and a saved account can change its
     * password. In every other case the method returns without sending and without invoking the
     * callback, although the callback is still stored.
     */
    public void changePassword(String oldPassword, String newPassword, OnSimpleActionCallback callback) {
        passwordChangeCallback = callback;
        if (!EglsNative.isHaveUserRecord() || getSavedAccount() == null || !getSavedAccount().getAccountType().equals("1")) {
            return;
        }
        requestPasswordModify(oldPassword, newPassword);
    }

    /**
     * The answer arrives as RESET_PASSWORD. The callback gets 0 or 2 with the server message
     * before the current page sees the result.
     */
    public void resetPassword(String account, String authCode, OnSimpleActionCallback callback) {
        passwordResetCallback = callback;
        requestPasswordReset(account, authCode);
    }

    /**
     * FormatUtil.isPhoneNumber decides the target. A phone number gets target type "MOBILE" with
     * the mobile-bind scene; anything else gets "MAIL" with the mail-bind scene. The scene is sent
     * as the decimal text of the enum ordinal.
     */
    public void sendBindCaptcha(String account) {
        String scene;
        String targetType;
        if (FormatUtil.isPhoneNumber(account)) {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal();
            targetType = "MOBILE";
        } else {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal();
            targetType = "MAIL";
        }
        requestCaptchaSend(account, targetType, scene);
    }

    /**
     * Same split as sendBindCaptcha, but with the rebind scenes. No callback is kept, so only the
     * current page hears the result.
     */
    public void sendRebindCaptcha(String account) {
        String scene;
        String targetType;
        if (FormatUtil.isPhoneNumber(account)) {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal();
            targetType = "MOBILE";
        } else {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal();
            targetType = "MAIL";
        }
        requestCaptchaSend(account, targetType, scene);
    }

    /**
     * Both branches use the same password-reset scene and differ only in target type. The answer
     * is handled by the CAPTCHA_SEND_FOR_PASSWORD_RESET branch, which invokes this callback and
     * then tells the page.
     */
    public void sendPasswordResetCaptcha(String account, OnSimpleActionCallback callback) {
        passwordResetCaptchaCallback = callback;
        String scene;
        String targetType;
        if (FormatUtil.isPhoneNumber(account)) {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal();
            targetType = "MOBILE";
        } else {
            scene = "" + Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal();
            targetType = "MAIL";
        }
        requestCaptchaSend(account, targetType, scene);
    }

    public void validateCaptcha(String verifyCode) {
        requestCaptchaValidate(verifyCode);
    }

    /**
     * Prepares currentAccount as a type "1" account and sets bindRequest, so the steps that follow
     * end in a saved login. REGISTER_MOBILE success sends an account login with the decoded
     * credentials. LOGIN success runs handleLoginSuccess, which queries the account. The
     * QUERY_ACCOUNT success branch then persists currentAccount because bindRequest is still true.
     */
    public void registerMobile(String mobile, String mobileAuthCode, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        accountInfo.setUserAccount(mobile, true);
        accountInfo.setUserPassword(password, true);
        currentAccount = accountInfo;
        bindRequest = true;
        requestMobileRegister(mobile, password, mobileAuthCode);
    }

    /**
     * Follows the same chain as registerMobile, except that REGISTER_MAIL success records the
     * address as the bound mail before logging in.
     */
    public void registerMail(String mail, String mailAuthCode, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType("1");
        accountInfo.setUserAccount(mail, true);
        accountInfo.setUserPassword(password, true);
        currentAccount = accountInfo;
        bindRequest = true;
        requestMailRegister(mail, password, mailAuthCode);
    }

    /**
     * Binds a mobile login to the saved account. The nickname is the decoded account, so
     * handleChannelBindSuccess can report it. On success, that handler copies the identity fields
     * of the first stored row into this new currentAccount.
     */
    public void bindMobile(String mobile, String mobileAuthCode, String password) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("1");
            accountInfo.setUserAccount(mobile, true);
            accountInfo.setUserPassword(password, true);
            accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
            currentAccount = accountInfo;
            requestMobileBind(mobile, password, mobileAuthCode, "");
        }
    }

    /**
     * Mail counterpart of bindMobile. A BIND_MAIL success records the address as the bound mail of
     * currentAccount.
     */
    public void bindMail(String mail, String mailAuthCode, String password) {
        if (getSavedAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccountType("1");
            accountInfo.setUserAccount(mail, true);
            accountInfo.setUserPassword(password, true);
            accountInfo.setNickname(AppUtil.deCode(accountInfo.getUserAccount()));
            currentAccount = accountInfo;
            requestMailBind(mail, password, mailAuthCode, "");
        }
    }

    /**
     * Relies on getAreaCode, which returns "" when no area is selected; without a selection the
     * number comes back unchanged. For example, with that area selected, "912345678" becomes
     * "0912345678", while a 10-digit number is left alone.
     */
    public String formatMobileNumber(String mobile) {
        // Taiwanese mobile numbers entered without the leading zero get it back
        return getAreaCode().equals("00886") && mobile != null && mobile.length() == 9 ? "0" + mobile : mobile;
    }

    /**
     * Each private send and request method below stamps lastRequestTime and makes exactly one
     * EglsNative call. None returns a value, and any server answer arrives later, asynchronously.
     */
    private void sendEcPay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.ecPay(productId, amount, orderInfo);
    }

    private void sendEbPay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.ebPay(productId, amount, orderInfo);
    }

    private void sendMyCardPay(String productId, String amount, String orderInfo, String productName, String type, String sandbox) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.myCardPay(productId, amount, orderInfo, productName, type, sandbox);
    }

    private void sendGooglePay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.googlePay(productId, amount, orderInfo);
    }

    private void sendAliPay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.aliPay(productId, amount, orderInfo);
    }

    private void sendWxPay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.wxPay(productId, amount, orderInfo);
    }

    private void sendOneStorePay(String productId, String amount, String orderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.oneStorePay(productId, amount, orderInfo);
    }

    private void sendGashPay(String productId, String amount, String orderInfo, String currency, String ip) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.gashPay(productId, amount, orderInfo, currency, ip);
    }

    private void sendCardPay(String productId, String amount, String orderInfo, String cardType, String cardNumber, String cardPassword) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.cardPay(productId, amount, orderInfo, cardType, cardNumber, cardPassword);
    }

    /**
     * Asks AdyenHelper for a payment session first. Only code 0 stamps the request time and passes
     * the session, its extra data, Settings.country and Settings.locale to EglsNative.adyenPay.
     * Any other code goes to the SDK purchase handler, if one is set, with the code in the
     * message; code 5, for example, gives "Adyen Pay Session Error(5)".
     */
    private void sendAdyenPay(final Activity activity, final String productId, final String amount, final String orderInfo) {
        AdyenHelper.getInstance().requestPurchase(activity, new AdyenHelper.OnRequestPaymentSessionHandler() {
            @Override
            public void onRequestPaymentSession(int code, String session, String sessionExtra) {
                if (code == 0) {
                    lastRequestTime = System.currentTimeMillis();
                    EglsNative.adyenPay(productId, amount, orderInfo, Settings.country, Settings.locale, session, sessionExtra);
                } else if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Session Error(" + code + ")", true);
                }
            }
        });
    }

    private void requestPasswordReset(String account, String authCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordReset(account, authCode);
    }

    private void requestPasswordModify(String oldPassword, String newPassword) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordModify(oldPassword, newPassword);
    }

    private void requestMailRegister(String mail, String password, String authCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRegister(mail, password, authCode);
    }

    private void requestMobileRegister(String mobile, String password, String authCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRegister(mobile, password, authCode);
    }

    private void requestMobileRebind(String mobile, String authCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRebind(mobile, authCode);
    }

    private void requestMobileBind(String mobile, String password, String authCode, String userToken) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileBind(mobile, password, authCode, userToken);
    }

    private void requestMailRebind(String mail, String authCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRebind(mail, authCode);
    }

    private void requestMailBind(String mail, String password, String authCode, String userToken) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailBind(mail, password, authCode, userToken);
    }

    public void requestIdentityCardVerify(String realName, String identifyNumber) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestIdentityCardVerify(realName, identifyNumber);
    }

    /**
     * Sends the QUERY_ACCOUNT request. This class calls it after a login success, after a channel
     * bind success and after a successful REAL_NAME_AUTHENTICATION, besides its public callers.
     */
    public void requestAccountQuery() {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsAccountQuery();
    }

    private void requestMailVerifyForRegister(String mail) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForRegister(mail);
    }

    private void requestMobileVerifyForRegister(String mobile) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForRegister(mobile);
    }

    private void requestMobileVerifyForBind(String mobile) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForBind(mobile);
    }

    private void requestMailVerifyForBind(String mail) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForBind(mail);
    }

    /**
     * Sets the ad source from Settings.adFrom before the channel login, as guest and account
     * logins also do; channel binds do not set it. type is the decimal ordinal of a LOGIN_THIRD_*
     * request, and json carries a channel session, used only for type "6".
     */
    private void requestChannelAuth(String type, String uid, String token, String json) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestChannelAuth(type, uid, token, json);
    }

    /**
     * type is the decimal ordinal of a BIND_THIRD_* request. Every caller passes the channel token
     * as the second argument and the channel uid as the third, the reverse of requestChannelAuth.
     */
    private void requestChannelBind(String type, String uid, String token, String json) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestChannelBind(type, uid, token, json);
    }

    /**
     * Public. It is also called from the keep-alive thread, so there it runs off the main thread.
     */
    public void requestKeepAlive() {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsKeepAlive();
    }

    private void requestCaptchaSend(String target, String targetType, String scene) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsCaptchaSend(target, targetType, scene);
    }

    private void requestCaptchaValidate(String verifyCode) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsCaptchaValidate(verifyCode);
    }

    /**
     * The account sent is the device serial number joined to the device unique number, the same
     * string pushed as the MAC value during init.
     */
    private void requestGuestLogin(String account) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsGuestLogin(account);
    }

    private void requestAccountLogin(String account, String password) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsAccountLogin(account, password);
    }

    /**
     * Sent with an empty reserve after every successful profile. The dispatcher drops its
     * SDK_ACTIVITY result.
     */
    public void requestSdkActivity(String reserve) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsSdkActivity(reserve);
    }

    /**
     * Allows only one profile request at a time: the flag is set here and cleared when
     * REQUEST_POLICY answers. The server id is "0" on the test server. Otherwise it is the
     * setPlatformServer override if that is 0 or more, else Settings.eglsPlatformServer, sent as
     * decimal text with Settings.eglsDomain.
     */
    public void requestProfile() {
        if (!profileRequested) {
            profileRequested = true;
            lastRequestTime = System.currentTimeMillis();
            if (testServer) {
                EglsNative.requestEglsSdkProfile("0", Settings.eglsDomain);
            } else {
                EglsNative.requestEglsSdkProfile((platformServerOverride >= 0) ? platformServerOverride + "" : Settings.eglsPlatformServer + "", Settings.eglsDomain);
            }
        }
    }

    /**
     * Registers a new SDK page on top of the stack, then runs its setup in a fixed order:
     * initData, then initViews, then changeUI with null. Each step can build on what the previous
     * one prepared.
     */
    public void onPageCreate(EglsBaseActivity page) {
        if (page != null) {
            currentPage = page;
            pageStack.push(page);
            EglsTester.printDebug("onPageCreate():" + pageStack.peek().getClass().getSimpleName());
            page.initData();
            page.initViews();
            page.changeUI(null);
        }
    }

    /**
     * Moves the page to the top of pageStack, pushing it if it is absent. Size minus Stack.search
     * gives the index from the bottom. For example, with [A, B, C] and C on top, starting A gives
     * search 3 and index 0, and the stack becomes [B, C, A]. It also adds one to pageDepth.
     */
    public void onPageStart(EglsBaseActivity page) {
        if (page != null) {
            currentPage = page;
            if (!pageStack.contains(page)) {
                pageStack.push(page);
            } else if (!page.equals(pageStack.peek())) {
                int index = pageStack.size() - pageStack.search(page);
                pageStack.remove(index);
                pageStack.push(page);
            }
            EglsTester.printDebug("onPageStart():" + pageStack.peek().getClass().getSimpleName());
            pageDepth++;
        }
    }

    /**
     * Reorders pageStack exactly as onPageStart does, but leaves pageDepth unchanged.
     */
    public void onPageResume(EglsBaseActivity page) {
        if (page != null) {
            currentPage = page;
            if (!pageStack.contains(page)) {
                pageStack.push(page);
            } else if (!page.equals(pageStack.peek())) {
                int index = pageStack.size() - pageStack.search(page);
                pageStack.remove(index);
                pageStack.push(page);
            }
            EglsTester.printDebug("onPageResume():" + pageStack.peek().getClass().getSimpleName());
        }
    }

    /**
     * Activity results go to WeiBoHelper and TencentHelper only while the current page is the
     * sign-in or channel-bind page. The debug print peeks pageStack, so the stack must not be
     * empty at that point.
     */
    public void onPageResult(EglsBaseActivity page, int requestCode, int resultCode, Intent data) {
        currentPage = page;
        if (isSignInPage() || isChannelBindPage()) {
            EglsTester.printDebug("onPageResult():" + pageStack.peek().getClass().getSimpleName());
            WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks the page up only for the debug print, so the page must already be on pageStack. For an
     * absent page, search returns -1, the index becomes size + 1, and elementAt throws. Passing 0
     * and 0 to overridePendingTransition turns off the transition animation.
     */
    public void onPagePause(EglsBaseActivity page) {
        if (page == null) {
            return;
        }
        int index = pageStack.size() - pageStack.search(page);
        EglsTester.printDebug("onPagePause():" + pageStack.elementAt(index).getClass().getSimpleName());
        page.overridePendingTransition(0, 0);
    }

    /**
     * Undoes the pageDepth increment made by onPageStart. The page stays on pageStack until
     * onPageDestroy.
     */
    public void onPageStop(EglsBaseActivity page) {
        if (page != null) {
            pageDepth--;
            int index = pageStack.size() - pageStack.search(page);
            EglsTester.printDebug("onPageStop():" + pageStack.elementAt(index).getClass().getSimpleName());
        }
    }

    /**
     * Removes the page at its index from the bottom. For example, with [A, B, C], destroying B
     * gives search 2, index 1, and leaves [A, C]. currentPage keeps its old value.
     */
    public void onPageDestroy(EglsBaseActivity page) {
        if (page != null) {
            int index = pageStack.size() - pageStack.search(page);
            EglsTester.printDebug("onPageDestroy():" + pageStack.elementAt(index).getClass().getSimpleName());
            pageStack.remove(index);
        }
    }

    /**
     * Installs the platform init listener on EglsSupport before calling EglsSupport.onCreate and
     * then EglsPayment.onCreate, so that the listener is already in place when support
     * initialization runs. The listener does the rest of the setup.
     */
    public void onGameCreate(Activity gameActivity) {
        LogUtil.debug("EglsPlatformHelper -> onGameCreate(" + gameActivity.getClass().getSimpleName() + ")");
        EglsSupport.getInstance().setPlatformBaseInitProcessListener(new BaseInitProcessListener() {
            @Override
            public void onInitProcess(final Activity activity, int processType) {
                LogUtil.debug("PlatformBaseInitProcessListener -> onInitProcess(" + processType + ")");
                // Process type 0 continues initialization and type 2 exits the app; every other
                // type is ignored.
                if (processType == 0) {
                    // The agreement and policy show the loading text until fetchAgreement and
                    // fetchPolicy replace them after a successful profile.
                    Settings.agreementText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
                    Settings.policyText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
                    // CN publishment always turns mobile sign-in on. Elsewhere, if mobile sign-in
                    // was already enabled, the area list is reduced to one preset entry, which is
                    // selected until a successful profile replaces Settings.areaCodeInfos with the
                    // server list.
                    if (EglsSupport.getInstance().isCNPublishment()) {
                        PlatformConfig.isEnableMobileSignIn = true;
                    } else if (PlatformConfig.isEnableMobileSignIn) {
                        Settings.selectedAreaCodeIndex = 0;
                        Settings.areaCodeInfos = new AreaCodeInfo[] {new AreaCodeInfo("臺灣", "00886")};
                    }
                    // Sets the four EglsPlatform channel flags in pairs: WeChat and QQ only for CN
                    // publishment, Google and Facebook only elsewhere.
                    if (EglsSupport.getInstance().isCNPublishment()) {
                        EglsPlatform.isEnableWeChatSignIn = true;
                        EglsPlatform.isEnableQQSignIn = true;
                        EglsPlatform.isEnableGoogleSignIn = false;
                        EglsPlatform.isEnableFacebookSignIn = false;
                    } else {
                        EglsPlatform.isEnableWeChatSignIn = false;
                        EglsPlatform.isEnableQQSignIn = false;
                        EglsPlatform.isEnableGoogleSignIn = true;
                        EglsPlatform.isEnableFacebookSignIn = true;
                    }
                    // Pushes logging, package, version, device and app-id settings into the native
                    // layer before the profile request. IMEI and Android id are sent empty. The
                    // MAC value is the device serial number joined to the device unique number.
                    EglsNative.setEnableLog("" + LogUtil.isEnable());
                    EglsNative.setPackage(Settings.packageName);
                    EglsNative.setClientVersion(AppUtil.getVersionName(EglsSupport.getInstance().getApplication()));
                    EglsNative.setSdkVersion(Settings.useSdkVersion);
                    EglsNative.setMac(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
                    EglsNative.setUdid(AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
                    EglsNative.setDevice(AppUtil.getModelName());
                    EglsNative.setBrand(Settings.deviceBrand);
                    EglsNative.setChip(Settings.deviceCoreModel);
                    EglsNative.setImei("");
                    EglsNative.setAndroidId("");
                    EglsNative.setSerialNo(Settings.deviceSerialNumber);
                    EglsNative.setPlatformVersion(AppUtil.getPlatformVersion());
                    EglsNative.setPlatformIsRoot("" + AppUtil.isRootSystem());
                    EglsNative.setLocale(Settings.locale);
                    EglsNative.setAppId(Settings.eglsAppId);
                    EglsNative.setWeChatAppId(Settings.wxAppId);
                    EglsNative.setQQAppId(Settings.qqAppId);
                    EglsNative.setGoogleClientId(Settings.googleClientId);
                    EglsNative.setFacebookApplicationId(Settings.facebookAppId);
                    EglsNative.setAliAppId(Settings.alipayAppId);
                    EglsNative.setOneStoreAppId(Settings.oneStoreAppId);
                    // Restores savedAccount from the first AccountDatabase row. With no stored
                    // account, savedAccount stays null. Credentials are set with the false flag,
                    // and the extra_3 and extra_4 columns supply the nickname and the channel
                    // session.
                    AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
                    if (accountDatabase.hasAccount()) {
                        savedAccount = new AccountInfo();
                        Cursor accountCursor = accountDatabase.queryAccounts();
                        if (accountCursor.moveToFirst()) {
                            String accountType = accountCursor.getString(accountCursor.getColumnIndex("account_type"));
                            savedAccount.setAccountType(accountType);
                            String loginType = accountCursor.getString(accountCursor.getColumnIndex("login_type"));
                            savedAccount.setLoginType(loginType);
                            String userAccount = accountCursor.getString(accountCursor.getColumnIndex("user_account"));
                            savedAccount.setUserAccount(userAccount, false);
                            String eglsAccount = accountCursor.getString(accountCursor.getColumnIndex("egls_account"));
                            savedAccount.setEglsAccount(eglsAccount);
                            String userPassword = accountCursor.getString(accountCursor.getColumnIndex("user_password"));
                            savedAccount.setUserPassword(userPassword, false);
                            String eglsUid = accountCursor.getString(accountCursor.getColumnIndex("egls_uid"));
                            savedAccount.setEglsUid(eglsUid);
                            String channelUid = accountCursor.getString(accountCursor.getColumnIndex("channel_uid"));
                            savedAccount.setChannelUid(channelUid);
                            String eglsToken = accountCursor.getString(accountCursor.getColumnIndex("egls_token"));
                            savedAccount.setEglsToken(eglsToken);
                            String channelToken = accountCursor.getString(accountCursor.getColumnIndex("channel_token"));
                            savedAccount.setChannelToken(channelToken);
                            String nickname = accountCursor.getString(accountCursor.getColumnIndex("extra_3"));
                            savedAccount.setNickname(nickname);
                            String crOldSession = accountCursor.getString(accountCursor.getColumnIndex("extra_4"));
                            savedAccount.setChannelSession(crOldSession);
                        }
                        // The cursor is closed only on the row-reading path. The database itself
                        // is closed right after, whether or not a row existed.
                        if (accountCursor != null) {
                            accountCursor.close();
                        }
                    }
                    accountDatabase.close();
                    if (EglsSupport.getInstance().isKRPublishment()) {
                        EglsPlatform.isEnableOpenNaverCafeOnEnterGame = true;
                    }
                    // Registers the receiver, which is the only caller of
                    // handleResultFromPlatform, for result, agreement-loaded, policy-loaded and
                    // connectivity broadcasts. On API 33 (TIRAMISU) and later, registration passes
                    // RECEIVER_NOT_EXPORTED, which keeps other apps from delivering to it.
                    receiver = new PlatformReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.norlavex.support.RECEIVER");
                    intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                    intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        EglsSupport.getInstance().getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        EglsSupport.getInstance().getApplication().registerReceiver(receiver, intentFilter);
                    }
                    EglsTester.printDebug("continueInit():eglsAppId = " + Settings.eglsAppId);
                    EglsTester.printDebug("continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
                    EglsTester.printDebug("continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
                    EglsTester.printDebug("continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
                    EglsTester.printDebug("continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
                    EglsTester.printDebug("continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);
                    // In web mode the game's content view is replaced right away by an
                    // EglsWebView. The portal URL is loaded only after the account query of a
                    // login succeeds.
                    if (EglsPlatform.isWebMode) {
                        showWebView(gameActivity);
                    }
                    // A background thread looks up the advertising id and passes it to EglsNative;
                    // on an exception an empty id is set instead. The finally block always
                    // requests the profile, so a failed lookup still continues init. In init mode
                    // 1, onHandleInit(0, "") fires here right after that request. In mode 0 it
                    // fires from the profile success branch instead.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdIdHelper.AdIdInfo adIdInfo = AdIdHelper.getAdIdInfo(activity);
                                if (adIdInfo != null) {
                                    Settings.adid = adIdInfo.getId();
                                }
                                EglsTester.printDebug("Runnable -> run():AAID = " + Settings.adid);
                                EglsNative.setAdid(Settings.adid);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                EglsNative.setAdid("");
                            } finally {
                                EglsPlatformHelper.getInstance().requestProfile();
                                if (Settings.sdkInitMode == 1 && EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                    EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
                                }
                            }
                        }
                    }).start();
                } else if (processType == 2) {
                    exitApp(activity);
                }
            }
        });
        EglsSupport.getInstance().onCreate(gameActivity, true);
        EglsPayment.getInstance().onCreate(gameActivity);
    }

    /**
     * Forwards the resume to support and payment, and to ActivityStack only while initialized is
     * false.
     */
    public void onGameResume(Activity gameActivity) {
        LogUtil.debug("EglsPlatformHelper -> onGameResume(" + gameActivity.getClass().getSimpleName() + ")");
        EglsSupport.getInstance().onResume(gameActivity);
        EglsPayment.getInstance().onResume(gameActivity);
        if (!initialized) {
            ActivityStack.getInstance().onResume(gameActivity);
        }
        // A banner requested through setBanner is shown once. It needs the app meta flag
        // isEnableShowBanner, which defaults to true, and it is skipped on the first run of a
        // fast-login game. The pending flag is cleared even when these checks skip the banner, so
        // a skipped banner is not retried.
        if (bannerPending) {
            if (AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getBoolean("isEnableShowBanner", true) && (!EglsPlatform.isFastLogin() || !AppUtil.isFirstRun())) {
                BannerManager.getInstance().showBanner(gameActivity, bannerUrl, EglsPlatform.isEnableBannerSwitch);
            }
            bannerPending = false;
        }
    }

    /**
     * Drops every flow callback so that results arriving after the game activity is gone cannot
     * call into it. The receiver stays registered until release.
     */
    public void onGameDestroy(Activity gameActivity) {
        LogUtil.debug("EglsPlatformHelper -> onGameDestroy(" + gameActivity.getClass().getSimpleName() + ")");
        profileCallback = null;
        sessionCallback = null;
        accountBindCallback = null;
        unbindCallback = null;
        mobileRegisterCallback = null;
        mobileBindCallback = null;
        mailRegisterCallback = null;
        mailBindCallback = null;
        loginCallback = null;
        passwordChangeCallback = null;
        passwordResetCaptchaCallback = null;
        passwordResetCallback = null;
        EglsPayment.getInstance().onDestroy(gameActivity);
        EglsSupport.getInstance().onDestroy(gameActivity);
    }

    /**
     * Also dismisses any banner on screen. A dismissed banner is not shown again on resume unless
     * setBanner is called again.
     */
    public void onGamePause(Activity gameActivity) {
        LogUtil.debug("EglsPlatformHelper -> onGamePause(" + gameActivity.getClass().getSimpleName() + ")");
        ActivityStack.getInstance().onPause(gameActivity);
        EglsPayment.getInstance().onPause(gameActivity);
        EglsSupport.getInstance().onPause(gameActivity);
        BannerManager.getInstance().dismissBanner(gameActivity);
    }

    /**
     * Unregisters the receiver at most once, since the field is nulled afterward, then releases
     * payment, native and support in that order. After this, broadcasts no longer reach
     * handleResultFromPlatform.
     */
    public void release(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> release(" + activity.getClass().getSimpleName() + ")");
        if (receiver != null) {
            EglsSupport.getInstance().getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
        EglsPayment.getInstance().release(activity);
        EglsNative.release();
        EglsSupport.getInstance().release(activity);
    }

    /**
     * Replaces the activity's whole content with a new EglsWebView and keeps it for loadWebUrl and
     * getWebView.
     */
    public void showWebView(Activity activity) {
        activity.setContentView(webView = new EglsWebView(activity));
    }

    /**
     * handleLoginRequest casts currentPage to EglsSignInActivity only after this check succeeds.
     */
    private boolean isSignInPage() {
        return (currentPage != null && currentPage instanceof EglsSignInActivity);
    }

    /**
     * instanceof is false for null, so no separate null check is needed.
     */
    private boolean isChannelBindPage() {
        return (currentPage instanceof EglsChannelBindActivity);
    }

    /**
     * Net count of started SDK pages: onPageStart adds one and onPageStop subtracts one.
     */
    private int pageDepth = 0;

    /**
     * Central dispatcher. Status 0 and 2 are treated as transport errors and any other status as a
     * server answer; what is the ordinal of the Action.Request that was sent. Each branch updates
     * account state and the flow callbacks first and forwards to currentPage last, so a page
     * reacting to a result already sees the updated state.
     */
    private void handleResultFromPlatform(int status, final int what, int result, String message) {
        EglsTester.printDebug("handleResultFromPlatfrom(" + status + "," + what + "," + result + (FormatUtil.isEmpty(message) ? "" : "," + message) + ")");
        if (status == 2 || status == 0) {
            // 响应出错
            result = -1;
            // A failed profile request clears the in-flight flag and reports onHandleProfile(2).
            // If Settings.passportUrl is still empty, it retries after 3 seconds on a new thread.
            // Repeated failures keep retrying every 3 seconds until one succeeds.
            if (what == Action.Request.REQUEST_POLICY.ordinal()) {
                profileRequested = false;
                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
                }
                if (!FormatUtil.isEmpty(Settings.passportUrl)) {
                    return;
                }
                Thread profileThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                        EglsPlatformHelper.getInstance().requestProfile();
                    }
                });
                profileThread.start();
            } else {
                // Other transport errors replace the message with the egls_agp_sys_tip_5 string,
                // and the result is already forced to -1. A pending sign-in or register flow is
                // reported through handleLoginError and its flag cleared; otherwise only the page
                // is told.
                message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_5);
                if (bindRequest) {
                    handleLoginError(status, what, -1, message);
                    bindRequest = false;
                    return;
                }
                if (currentPage == null) {
                    return;
                }
                currentPage.handleResultFromHelper(status, what, result, message);
            }
        } else {
            // status is copied into a final local so the WeChat user-info callbacks below can
            // still pass it when they answer later.
            final int responseStatus = status;
            if (what == Action.Request.REQUEST_POLICY.ordinal()) {
                profileRequested = false;
                // Profile success. The passport host comes from EglsNative, or a fixed sandbox
                // host on the test server, and is stored through FileUtil.setSPString under
                // egls_passport_host. The later agreement and policy fetches build their URLs from
                // it.
                if (result == Action.Response.SUCCESS.ordinal()) {
                    if (testServer) {
                        Settings.passportUrl = EglsSupport.getInstance().isTWPublishment() ? "twsandbox.example" : "sandbox.example";
                        EglsNative.setPassportUrl(Settings.passportUrl);
                    } else {
                        Settings.passportUrl = EglsNative.getPassportUrl();
                    }
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "egls_passport_host", Settings.passportUrl);
                    Settings.clientVersionStatus = EglsNative.getClientVersionStatus();
                    Settings.agreementUri = EglsNative.getAgreementURI();
                    // gamePublisher is 1 only when the agreement URI contains "elive" but not
                    // "egls". Any other non-empty URI gives 0, and an empty URI leaves the
                    // previous value. For example, "/terms/elive" gives 1, but "/egls/elive" gives
                    // 0 because the "egls" test runs first.
                    if (!TextUtils.isEmpty(Settings.agreementUri)) {
                        if (Settings.agreementUri.contains("egls")) {
                            Settings.gamePublisher = 0;
                        } else if (Settings.agreementUri.contains("elive")) {
                            Settings.gamePublisher = 1;
                        } else {
                            Settings.gamePublisher = 0;
                        }
                    }
                    // The agreement and policy texts load asynchronously. Each load broadcasts an
                    // intent that PlatformReceiver turns into a refresh of an open
                    // EglsCheckRulesActivity.
                    fetchAgreement();
                    Settings.policyUri = EglsNative.getPolicyURI();
                    fetchPolicy();
                    // Rebuilds the area list from the native JSON strings, reading name and code
                    // from each. A string that fails to parse leaves a null slot at its index, so
                    // the array length always matches the native list. The selected index is not
                    // adjusted, so it must still fit the new list.
                    int length = EglsNative.getAreaCodeInfos() != null ? EglsNative.getAreaCodeInfos().length : 0;
                    Settings.areaCodeInfos = new AreaCodeInfo[length];
                    for (int i = 0; i < Settings.areaCodeInfos.length; i++) {
                        try {
                            JSONObject jsonObject = new JSONObject(EglsNative.getAreaCodeInfos()[i]);
                            Settings.areaCodeInfos[i] = new AreaCodeInfo(jsonObject.optString("name"), jsonObject.optString("code"));
                            LogUtil.debug("areaCodeInfos[" + i + "].name = " + Settings.areaCodeInfos[i].getName());
                            LogUtil.debug("areaCodeInfos[" + i + "].code = " + Settings.areaCodeInfos[i].getCode());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // After the profile succeeds, the SDK activity report is sent and, in web
                    // mode, the portal URL is read. Then onHandleProfile(0) fires, and in init
                    // mode 0 onHandleInit(0) fires as well.
                    requestSdkActivity("");
                    if (EglsPlatform.isWebMode) {
                        Settings.portalURL = EglsNative.getPortalURL();
                    }
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(0, null);
                    }
                    if (Settings.sdkInitMode == 0 && EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
                    }
                } else {
                    // A non-success profile answer follows the same path as a transport failure:
                    // report onHandleProfile(2), then retry in 3 seconds while no passport host is
                    // known.
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
                    }
                    if (!FormatUtil.isEmpty(Settings.passportUrl)) {
                        return;
                    }
                    Thread profileThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException exception) {
                                exception.printStackTrace();
                            }
                            EglsPlatformHelper.getInstance().requestProfile();
                        }
                    });
                    profileThread.start();
                }
            } else if (what == Action.Request.QUERY_ACCOUNT.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    // In a login flow, the native token, id, passport, mobile and mail are copied
                    // into currentAccount. Any stored row with the same egls account is removed
                    // before saving, so the database keeps one row for it, and currentAccount
                    // becomes savedAccount. Then analytics ids are set, web mode loads the portal
                    // with token and uid as query parameters, and onHandleLogin reports success.
                    if (bindRequest) {
                        String userToken = EglsNative.getUserToken();
                        currentAccount.setEglsToken(userToken);
                        String eglsId = EglsNative.getUserId();
                        currentAccount.setEglsUid(eglsId);
                        String eglsAccount = EglsNative.getUserPassport();
                        currentAccount.setEglsAccount(eglsAccount);
                        String eglsMobile = EglsNative.getUserMobile();
                        currentAccount.setBindMobile(eglsMobile, true);
                        String eglsMail = EglsNative.getUserMail();
                        currentAccount.setBindMail(eglsMail, true);
                        AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
                        accountDatabase.open();
                        accountDatabase.removeAccount(currentAccount.getEglsAccount());
                        accountDatabase.saveAccount(currentAccount);
                        accountDatabase.close();
                        savedAccount = currentAccount;
                        AppsFlyerHelper.getInstance().setCustomerUserId(currentAccount.getEglsUid());
                        TalkingDataHelper.getInstance().setAccount(currentAccount.getAccountType(), currentAccount.getEglsUid());
                        if (EglsPlatform.isWebMode) {
                            getInstance().loadWebUrl(Settings.portalURL + "?eglsticket=" + currentAccount.getEglsToken() + "&eglsaccount=" + currentAccount.getEglsUid() + "&userToken=123456");
                        }
                        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(0, currentAccount.getEglsToken(), currentAccount.getEglsUid(), currentAccount.getAccountType(), currentAccount.getNickname(), message);
                        }
                        bindRequest = false;
                    } else if (loginCallback != null) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("eglsUid", EglsNative.getUserId());
                            object.put("eglsToken", EglsNative.getUserToken());
                            object.put("bindMobile", FormatUtil.isEmpty(EglsNative.getUserMobile()) ? "" : EglsNative.getUserMobile());
                            object.put("bindEmail", FormatUtil.isEmpty(EglsNative.getUserMail()) ? "" : EglsNative.getUserMail());
                            loginCallback.onAction(0, object.toString());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            loginCallback.onAction(2, "{}");
                        }
                        loginCallback = null;
                    }
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                } else {
                    // A failed query ends a pending login flow with onHandleLogin(2) for
                    // currentAccount's type. Otherwise it fails the queryAccount callback with
                    // "{}" and clears it.
                    if (bindRequest) {
                        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, currentAccount.getAccountType(), null, message);
                        }
                        bindRequest = false;
                    } else if (loginCallback != null) {
                        loginCallback.onAction(2, "{}");
                        loginCallback = null;
                    }
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                }
            } else {
                // Every login kind below maps the result the same way. SUCCESS goes to
                // handleLoginSuccess. LOGIN_FAIL goes to handleTokenFailure with a message joining
                // tip_3, that channel's label and tip_4. Anything else goes to handleLoginError
                // with the server message.
                if (what == Action.Request.LOGIN_QUICK.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_guest);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_egls);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                    // A WeChat login success first fetches the user's nickname using the channel
                    // access token and open id. Only inside that callback are the nickname and
                    // type "4" set and the login finished through handleLoginSuccess.
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        String accessToken = EglsNative.getChannelAccessToken();
                        String openId = EglsNative.getChannelOpenId();
                        final int responseResult = result;
                        final String responseMessage = message;
                        WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                            @Override
                            public void onResponse(String name, int errCode, String errMessage) {
                                currentAccount.setNickname(name);
                                currentAccount.setAccountType("4");
                                handleLoginSuccess(responseStatus, what, responseResult, responseMessage);
                            }
                        });
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_wechat);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_qq);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_google);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_facebook);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_CR.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_cr);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_line);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(status, what, result, message);
                    } else if (result == Action.Response.LOGIN_FAIL.ordinal()) {
                        String loginFail = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_gameplus);
                        handleTokenFailure(status, what, result, loginFail + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleRegisterVerifySuccess(status, what, result, message);
                    } else {
                        handleRegisterVerifyError(status, what, result, message);
                    }
                } else if (what == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleRegisterVerifySuccess(status, what, result, message);
                    } else {
                        handleRegisterVerifyError(status, what, result, message);
                    }
                } else if (what == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleBindVerifySuccess(status, what, result, message);
                    } else {
                        handleBindVerifyError(status, what, result, message);
                    }
                } else if (what == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleBindVerifySuccess(status, what, result, message);
                    } else {
                        handleBindVerifyError(status, what, result, message);
                    }
                } else if (what == Action.Request.REGISTER_MOBILE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
                        currentAccount.setAccountType("1");
                        requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.REGISTER_MAIL.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        currentAccount.setBindMail(currentAccount.getUserAccount(), true);
                        currentAccount.setAccountType("1");
                        requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
                    } else {
                        handleLoginError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_MOBILE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleChannelBindSuccess(status, what, result, message);
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_MAIL.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        handleChannelBindSuccess(status, what, result, message);
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        String accessToken = EglsNative.getChannelAccessToken();
                        String openId = EglsNative.getChannelOpenId();
                        final int responseResult = result;
                        final String responseMessage = message;
                        WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                            @Override
                            public void onResponse(String name, int errCode, String errMessage) {
                                setInitialized(false);
                                currentAccount.setNickname(name);
                                handleChannelBindSuccess(responseStatus, what, responseResult, responseMessage);
                            }
                        });
                    } else if (result == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                        handleChannelBindError(status, what, result, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_60));
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_QQ.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        // A successful bind clears initialized, just as a login success does.
                        setInitialized(false);
                        handleChannelBindSuccess(status, what, result, message);
                    } else if (result == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                        handleChannelBindError(status, what, result, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_66));
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        setInitialized(false);
                        handleChannelBindSuccess(status, what, result, message);
                    } else if (result == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                        handleChannelBindError(status, what, result, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_31));
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        setInitialized(false);
                        handleChannelBindSuccess(status, what, result, message);
                    } else if (result == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                        handleChannelBindError(status, what, result, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_32));
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_CR.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        setInitialized(false);
                        handleChannelBindSuccess(status, what, result, message);
                    } else if (result == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                        handleChannelBindError(status, what, result, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_77));
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.BIND_THIRD_LINE.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        setInitialized(false);
                        handleChannelBindSuccess(status, what, result, message);
                    } else {
                        handleChannelBindError(status, what, result, message);
                    }
                } else if (what == Action.Request.CHANGE_PASSWORD.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        if (passwordChangeCallback != null) {
                            passwordChangeCallback.onAction(0, message);
                        }
                    } else {
                        if (passwordChangeCallback != null) {
                            passwordChangeCallback.onAction(2, message);
                        }
                    }
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                } else if (what == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        if (passwordResetCaptchaCallback != null) {
                            passwordResetCaptchaCallback.onAction(0, message);
                        }
                    } else {
                        if (passwordResetCaptchaCallback != null) {
                            passwordResetCaptchaCallback.onAction(2, message);
                        }
                    }
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                } else if (what == Action.Request.RESET_PASSWORD.ordinal()) {
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        if (passwordResetCallback != null) {
                            passwordResetCallback.onAction(0, message);
                        }
                    } else {
                        if (passwordResetCallback != null) {
                            passwordResetCallback.onAction(2, message);
                        }
                    }
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                } else if (what == Action.Request.SDK_ACTIVITY.ordinal()) {
                    // activity reports need no further handling
                    return;
                } else if (what == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
                    // With no current page nothing happens, not even the account query. On success
                    // the page is told first and then the account is queried again.
                    if (currentPage == null) {
                        return;
                    }
                    if (result == Action.Response.SUCCESS.ordinal()) {
                        currentPage.handleResultFromHelper(status, what, result, message);
                        requestAccountQuery();
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                } else {
                    // Any request kind without its own branch is passed straight to the current
                    // page.
                    if (currentPage == null) {
                        return;
                    }
                    currentPage.handleResultFromHelper(status, what, result, message);
                }
            }
        }
    }

    /**
     * Launches at most one keep-alive thread per process. Because the flag takes the value of
     * enable, calling with false would start a thread whose loop ends at once. This class only
     * calls it with true.
     */
    private void startKeepAlive(boolean enable) {
        if (keepAliveStarted) {
            return;
        }
        keepAliveStarted = enable;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The countdown is checked before the sleep, so the first ping goes out about 1800
                // seconds after start. For example, from 1800 it takes 1800 one-second sleeps to
                // reach 0, and the next pass sends the ping and resets the count. An interrupted
                // sleep still falls through to the decrement.
                while (keepAliveStarted) {
                    try {
                        if (keepAliveCountdown == 0) {
                            requestKeepAlive();
                            keepAliveCountdown = 1800;
                        }
                        Thread.sleep(1000);
                        keepAliveCountdown--;
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Finishes the sign-in step. It clears initialized, logs a guest completed-registration event
     * when the native new-user sign is 0, queries the account and starts the keep-alive thread.
     * The page is not told here; it hears from the QUERY_ACCOUNT answer, which also finishes the
     * flow.
     */
    private void handleLoginSuccess(int status, int what, int result, String message) {
        EglsTester.printDebug("handleLoginSuccess(" + status + "," + what + "," + result + "," + message + ")");
        setInitialized(false);
        String sign = EglsNative.getUserNewSign();
        // A non-empty sign must be numeric text, since Integer.parseInt throws otherwise.
        if (!FormatUtil.isEmpty(sign) && Integer.parseInt(sign) == 0) {
            FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
        }
        requestAccountQuery();
        startKeepAlive(true);
    }

    /**
     * Maps what back to the account type string used by the sign-in entries: "0" guest, "1"
     * account, and "2" to "8" for the channels. Other kinds, such as a GamePlus login or a
     * registration, report a null type. onHandleLogin gets code 2; handleLoginCancel uses the same
     * mapping with code 1.
     */
    private void handleLoginError(int status, int what, int result, String message) {
        EglsTester.printDebug("handleLoginError(" + status + "," + what + "," + result + "," + message + ")");
        String accountType = null;
        if (what == Action.Request.LOGIN_QUICK.ordinal()) {
            accountType = "0";
        } else if (what == Action.Request.LOGIN.ordinal()) {
            accountType = "1";
        } else if (what == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            accountType = "2";
        } else if (what == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            accountType = "3";
        } else if (what == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            accountType = "4";
        } else if (what == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            accountType = "5";
        } else if (what == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            accountType = "6";
        } else if (what == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            accountType = "8";
        }
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, accountType, null, message);
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Sets initialized to true and marks the failed channel's helper for logout; guest and account
     * logins mark nothing, and neither does a GamePlus login. Then it calls onHandleTokenFailure
     * and tells the page.
     */
    private void handleTokenFailure(int status, int what, int result, String message) {
        EglsTester.printDebug("handleTokenFailure(" + status + "," + what + "," + result + "," + message + ")");
        EglsPlatformHelper.getInstance().setInitialized(true);
        if (what == Action.Request.LOGIN_QUICK.ordinal() || what == Action.Request.LOGIN.ordinal()) {
            // EGLS accounts keep no channel session to log out of
        } else if (what == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if (what == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if (what == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if (what == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if (what == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        } else if (what == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            LINEHelper.getInstance().setNeedLogout(true);
        }
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Called only from the channel helpers' onCancel callbacks during sign-in, always with status
     * 1 and the message "cancel".
     */
    private void handleLoginCancel(int status, int what, int result, String message) {
        EglsTester.printDebug("handleLoginCancel(" + status + "," + what + "," + result + "," + message + ")");
        String accountType = null;
        if (what == Action.Request.LOGIN_QUICK.ordinal()) {
            accountType = "0";
        } else if (what == Action.Request.LOGIN.ordinal()) {
            accountType = "1";
        } else if (what == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            accountType = "2";
        } else if (what == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            accountType = "3";
        } else if (what == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            accountType = "4";
        } else if (what == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            accountType = "5";
        } else if (what == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            accountType = "6";
        } else if (what == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            accountType = "8";
        }
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(1, null, null, accountType, null, message);
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Fills currentAccount's login type, egls account, uid and token from the first stored account
     * row. The bound account then carries the same egls identity as the account it was bound to.
     */
    private void handleChannelBindSuccess(int status, int what, int result, String message) {
        EglsTester.printDebug("handleChannelBindSuccess(" + status + "," + what + "," + result + "," + message + ")");
        String bindAccountType = currentAccount.getAccountType();
        String bindNickname = currentAccount.getNickname();
        EglsTester.printDebug("handleChannelBindSuccess():bindAccountType = " + bindAccountType);
        EglsTester.printDebug("handleChannelBindSuccess():bindNickname = " + bindNickname);
        AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
        Cursor accountCursor = accountDatabase.queryAccounts();
        if (accountCursor != null && accountCursor.moveToFirst()) {
            String accountType = accountCursor.getString(accountCursor.getColumnIndex("account_type"));
            String loginType = accountCursor.getString(accountCursor.getColumnIndex("login_type"));
            currentAccount.setLoginType(loginType);
            String eglsAccount = accountCursor.getString(accountCursor.getColumnIndex("egls_account"));
            currentAccount.setEglsAccount(eglsAccount);
            String eglsUid = accountCursor.getString(accountCursor.getColumnIndex("egls_uid"));
            currentAccount.setEglsUid(eglsUid);
            String eglsToken = accountCursor.getString(accountCursor.getColumnIndex("egls_token"));
            currentAccount.setEglsToken(eglsToken);
            // Mobile and mail binds also record their address as the bound mobile or mail of
            // currentAccount.
            if (what == Action.Request.BIND_MOBILE.ordinal()) {
                currentAccount.setBindMobile(currentAccount.getUserAccount(), true);
            } else if (what == Action.Request.BIND_MAIL.ordinal()) {
                currentAccount.setBindMail(currentAccount.getUserAccount(), true);
            }
            String log;
            // Only a stored guest row changes. Because currentAccount has just taken the row's
            // egls account, both removes target that same value; for example, a guest row X leads
            // to remove X, remove X, then save currentAccount, which becomes savedAccount. A
            // non-guest stored account is left untouched.
            if (accountType.equals("0")) {
                // a bound guest account is replaced by the bound one
                accountDatabase.open();
                accountDatabase.removeAccount(eglsAccount);
                accountDatabase.removeAccountBy("egls_account", currentAccount.getEglsAccount());
                accountDatabase.saveAccount(currentAccount);
                savedAccount = currentAccount;
                log = "handleChannelBindSuccess():guest account has changed";
            } else {
                log = "handleChannelBindSuccess():channel account has added";
            }
            EglsTester.printDebug(log);
        }
        if (accountCursor != null) {
            accountCursor.close();
        }
        accountDatabase.close();
        // Reports the type and nickname captured before the database read, then tells the page and
        // queries the account again so the bind state is refreshed.
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(0, bindAccountType, bindNickname, message);
        }
        if (currentPage != null) {
            currentPage.handleResultFromHelper(status, what, result, message);
        }
        requestAccountQuery();
    }

    /**
     * Called only when a channel helper is cancelled during a bind. It reports code 1 with no type
     * or nickname.
     */
    private void handleChannelBindCancel(int status, int what, int result, String message) {
        EglsTester.printDebug("handleChannelBindCancel(" + status + "," + what + "," + result + "," + message + ")");
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(1, null, null, message);
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Reports code 3 for the already-bound results MAIL_BOUND, MOBILE_BOUND and
     * BIND_CHANNEL_PRESENT, and code 2 for everything else, including the FAIL sent from a channel
     * helper's error callback. The type comes from currentAccount, so currentAccount must be
     * non-null.
     */
    private void handleChannelBindError(int status, int what, int result, String message) {
        EglsTester.printDebug("handleChannelBindError(" + status + "," + what + "," + result + "," + message + ")");
        int code = result != Action.Response.MAIL_BOUND.ordinal() && result != Action.Response.MOBILE_BOUND.ordinal()
                && result != Action.Response.BIND_CHANNEL_PRESENT.ordinal() ? 2 : 3;
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(code, currentAccount.getAccountType(), null, message);
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * The four verify handlers below share one shape. They pick the mobile or mail callback by
     * what, call it with 0 on success or 2 on error along with the server message, and then tell
     * the page. Callbacks stay stored afterward.
     */
    private void handleRegisterVerifySuccess(int status, int what, int result, String message) {
        EglsTester.printDebug("handleRegisterVerifySuccess(" + status + "," + what + "," + result + "," + message + ")");
        if (what == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if (mobileRegisterCallback != null) {
                mobileRegisterCallback.onAction(0, message);
            }
        } else if (what == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if (mailRegisterCallback != null) {
                mailRegisterCallback.onAction(0, message);
            }
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Error counterpart for registration auth codes: code 2 to the matching register callback.
     */
    private void handleRegisterVerifyError(int status, int what, int result, String message) {
        EglsTester.printDebug("handleRegisterVerifyError(" + status + "," + what + "," + result + "," + message + ")");
        if (what == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if (mobileRegisterCallback != null) {
                mobileRegisterCallback.onAction(2, message);
            }
        } else if (what == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if (mailRegisterCallback != null) {
                mailRegisterCallback.onAction(2, message);
            }
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Success counterpart for bind auth codes: code 0 to mobileBindCallback or mailBindCallback.
     */
    private void handleBindVerifySuccess(int status, int what, int result, String message) {
        EglsTester.printDebug("handleBindVerifySuccess(" + status + "," + what + "," + result + "," + message + ")");
        if (what == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (mobileBindCallback != null) {
                mobileBindCallback.onAction(0, message);
            }
        } else if (what == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (mailBindCallback != null) {
                mailBindCallback.onAction(0, message);
            }
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Error counterpart for bind auth codes: code 2 to the matching bind callback.
     */
    private void handleBindVerifyError(int status, int what, int result, String message) {
        EglsTester.printDebug("handleBindVerifyError(" + status + "," + what + "," + result + "," + message + ")");
        if (what == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (mobileBindCallback != null) {
                mobileBindCallback.onAction(2, message);
            }
        } else if (what == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (mailBindCallback != null) {
                mailBindCallback.onAction(2, message);
            }
        }
        if (currentPage == null) {
            return;
        }
        currentPage.handleResultFromHelper(status, what, result, message);
    }

    /**
     * Makes accountInfo the currentAccount and starts the step for its type. isFastLogin is true
     * only from the bind entry points here. With it, a channel success sends requestChannelBind
     * and cancel or error go to the bind handlers; without it, requestChannelAuth and the login
     * handlers are used. An unknown type does nothing.
     */
    private void handleLoginRequest(final Activity activity, final boolean isFastLogin, AccountInfo accountInfo) {
        EglsTester.printDebug("handleLoginRequest(" + isFastLogin + "):accountType = " + accountInfo.getAccountType());
        currentAccount = accountInfo;
        String accountType = accountInfo.getAccountType();
        if (accountType.equals("0")) {
            currentAccount.setNickname(activity.getString(R.string.egls_agp_text_guest));
            requestGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        } else if (accountType.equals("1")) {
            // On the sign-in page an empty password aborts: a toast is shown, progress hidden, and
            // the page is switched back to SIGN_IN_EGLS with the password marked changed.
            // Otherwise that mark is cleared before logging in.
            if (isSignInPage()) {
                if (currentAccount.getUserPassword() == null || currentAccount.getUserPassword().length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
                    currentPage.hideProgress();
                    ((EglsSignInActivity) currentPage).setPasswordChanged(true);
                    ((EglsSignInActivity) currentPage).setAction(Action.UI.SIGN_IN_EGLS.ordinal());
                    return;
                }
                ((EglsSignInActivity) currentPage).setPasswordChanged(false);
            }
            // Stored values pass through AppUtil.deCode before sending, and the decoded account
            // also becomes the nickname.
            currentAccount.setNickname(AppUtil.deCode(currentAccount.getUserAccount()));
            requestAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
        } else if (accountType.equals("4")) {
            // WeChatSocialHelper returns only an auth code, so uid and account are blanked. The
            // code is sent as the token for login, or as the second argument for a bind.
            WeChatSocialHelper.getInstance().requestLogin(activity, new WeChatSocialHelper.WeChatSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("WeChatSignInCallback -> onCancel()");
                    if (isFastLogin) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + code);
                    EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + message);
                    if (isFastLogin) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "" + code);
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "" + code);
                    }
                }

                @Override
                public void onSuccess(String authCode) {
                    EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data = " + authCode);
                    currentAccount.setChannelToken(authCode);
                    currentAccount.setChannelUid("");
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_WE_CHAT.ordinal(), authCode, "", "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), "", authCode, "");
                    }
                }
            });
        } else if (accountType.equals("5")) {
            // TencentHelper returns open id, token and nickname. The open id becomes the channel
            // uid.
            TencentHelper.getInstance().requestLogin(activity, new TencentHelper.TencentSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("TencentSignInCallback -> onCancel()");
                    if (isFastLogin) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("TencentSignInCallback -> onError()");
                    if (isFastLogin) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String openId, String token, String nickname) {
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + openId);
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():token = " + token);
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(openId);
                    currentAccount.setNickname(nickname);
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_QQ.ordinal(), token, openId, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_QQ.ordinal(), openId, token, "");
                    }
                }
            });
        } else if (accountType.equals("2")) {
            // GoogleSignInHelper can answer with either a server auth code or an id token. Both
            // callbacks treat the value as the channel token and otherwise do the same thing.
            GoogleSignInHelper.getInstance().requestLogin(activity, new GoogleSignInHelper.GoogleSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("GoogleSignInCallback -> onCancel()");
                    if (isFastLogin) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError(String message) {
                    EglsTester.printDebug("GoogleSignInCallback -> onError()");
                    if (isFastLogin) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), message);
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), message);
                    }
                }

                @Override
                public void onGetAuthCode(String authCode, String id, String name) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():authCode = " + authCode);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + id);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);
                    currentAccount.setChannelToken(authCode);
                    currentAccount.setChannelUid(id);
                    currentAccount.setNickname(name);
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_GOOGLE.ordinal(), authCode, id, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), id, authCode, "");
                    }
                }

                @Override
                public void onGetIdToken(String token, String id, String name) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():idToken = " + token);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + id);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(id);
                    currentAccount.setNickname(name);
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_GOOGLE.ordinal(), token, id, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), id, token, "");
                    }
                }
            });
        } else if (accountType.equals("3")) {
            // FacebookHelper returns token, id and name, used the same way as the Google values.
            FacebookHelper.getInstance().requestLogin(activity, new FacebookHelper.FacebookSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("FacebookSignInCallback -> onCancel()");
                    if (isFastLogin) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError() {
                    EglsTester.printDebug("FacebookSignInCallback -> onError()");
                    if (isFastLogin) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String token, String id, String name) {
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + id);
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token = " + token);
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(id);
                    currentAccount.setNickname(name);
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_FACEBOOK.ordinal(), token, id, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), id, token, "");
                    }
                }
            });
        } else if (accountType.equals("6")) {
            // A stored uid, token and session are reused directly when not binding and no logout
            // is pending. Otherwise the helper signs in through the native passport host. In this
            // branch and the LINE branch, cancel and error during a bind report a BIND_THIRD_*
            // value as what, while the other channels report LOGIN_THIRD_*.
            if (!CrunchyRollHelper.getInstance().isNeedLogout() && !isFastLogin && (!FormatUtil.isEmpty(currentAccount.getChannelUid()) && !FormatUtil.isEmpty(currentAccount.getChannelToken())) && !FormatUtil.isEmpty(currentAccount.getChannelSession())) {
                String uid = currentAccount.getChannelUid();
                String token = currentAccount.getChannelToken();
                String session = currentAccount.getChannelSession();
                requestChannelAuth("" + Action.Request.LOGIN_THIRD_CR.ordinal(), uid, token, session);
            } else {
                CrunchyRollHelper.getInstance().requestLogin(activity, EglsNative.getPassportUrl(), new CrunchyRollHelper.CRSignInCallback() {
                    @Override
                    public void onCancel() {
                        EglsTester.printDebug("CRSignInCallback -> onCancel()");
                        if (isFastLogin) {
                            handleChannelBindCancel(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        } else {
                            handleLoginCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        }
                    }

                    @Override
                    public void onError() {
                        EglsTester.printDebug("CRSignInCallback -> onError()");
                        if (isFastLogin) {
                            handleChannelBindError(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        } else {
                            handleLoginError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        }
                    }

                    @Override
                    public void onSuccess(String token, String uid, String session) {
                        EglsTester.printDebug("CRSignInCallback -> onSuccess()");
                        currentAccount.setChannelToken(token);
                        currentAccount.setChannelUid(uid);
                        currentAccount.setNickname("Crunchyroll Player");
                        currentAccount.setUserAccount("", false);
                        // The session is kept on the account so that a later sign-in can take the
                        // stored-credential shortcut above.
                        currentAccount.setChannelSession(session);
                        if (isFastLogin) {
                            requestChannelBind("" + Action.Request.BIND_THIRD_CR.ordinal(), token, uid, "");
                        } else {
                            requestChannelAuth("" + Action.Request.LOGIN_THIRD_CR.ordinal(), uid, token, session);
                        }
                    }
                });
            }
        } else if (accountType.equals("8")) {
            // LINEHelper returns token, uid and name. Its error message is replaced by "error" in
            // both paths.
            LINEHelper.getInstance().requestLogin(activity, new LINEHelper.LINESignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("LINESignInCallback -> onCancel()");
                    if (isFastLogin) {
                        handleChannelBindCancel(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }

                @Override
                public void onError(String message) {
                    EglsTester.printDebug("LINESignInCallback -> onError()");
                    if (isFastLogin) {
                        handleChannelBindError(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String token, String uid, String name) {
                    EglsTester.printDebug("LINESignInCallback -> onSuccess()");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickname(name);
                    currentAccount.setUserAccount("", false);
                    if (isFastLogin) {
                        requestChannelBind("" + Action.Request.BIND_THIRD_LINE.ordinal(), token, uid, "");
                    } else {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_LINE.ordinal(), uid, token, "");
                    }
                }
            });
        } else if (accountType.equals("9")) {
            // GamePlus has no bind path: with isFastLogin true, both callbacks do nothing. Its
            // login sends an empty token and session.
            GamePlusHelper.getInstance().requestLogin(activity, accountInfo.getChannelUid(), new GamePlusHelper.GamePlusSignInCallback() {
                @Override
                public void onError(String code, String message) {
                    EglsTester.printDebug("GamePlusSignInCallback -> onError()");
                    if (!isFastLogin) {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }

                @Override
                public void onSuccess(String uid) {
                    EglsTester.printDebug("GamePlusSignInCallback -> onSuccess()");
                    currentAccount.setChannelToken("");
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickname("Gameplus Player");
                    currentAccount.setUserAccount("", false);
                    if (!isFastLogin) {
                        requestChannelAuth("" + Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal(), uid, "", "");
                    }
                }
            });
        }
    }

    /**
     * Dispatches broadcasts by action. RECEIVER carries the state, requestCode, responseCode and
     * message extras for handleResultFromPlatform, and each int defaults to 0 when absent. The two
     * LOADED actions refresh an open EglsCheckRulesActivity. Registered without a handler,
     * onReceive runs on the main thread, and so do the dispatcher and page calls.
     */
    private class PlatformReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null && data.getAction() != null) {
                if (data.getAction().equals("com.norlavex.support.RECEIVER")) {
                    int state = data.getIntExtra("state", 0);
                    int request = data.getIntExtra("requestCode", 0);
                    int result = data.getIntExtra("responseCode", 0);
                    String message = data.getStringExtra("message");
                    handleResultFromPlatform(state, request, result, message);
                } else if (data.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
                    if (currentPage instanceof EglsCheckRulesActivity) {
                        ((EglsCheckRulesActivity) currentPage).refreshAgreement();
                    }
                } else if (data.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
                    if (currentPage instanceof EglsCheckRulesActivity) {
                        ((EglsCheckRulesActivity) currentPage).refreshOperationPolicy();
                    }
                } else if (data.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager cm = (ConnectivityManager) EglsSupport.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        networkInfo.getType();
                    }
                }
            }
        }
    }

    public OnSimpleActionCallback getProfileCallback() {
        return profileCallback;
    }

    public void setProfileCallback(OnSimpleActionCallback onSimpleActionCallback) {
        profileCallback = onSimpleActionCallback;
    }

    public OnSimpleActionCallback getSessionCallback() {
        return sessionCallback;
    }

    public void setAccountBindCallback(OnSimpleActionCallback onSimpleActionCallback) {
        accountBindCallback = onSimpleActionCallback;
    }

    public void setUnbindCallback(OnSimpleActionCallback onSimpleActionCallback) {
        unbindCallback = onSimpleActionCallback;
    }

    public OnSimpleActionCallback getAccountBindCallback() {
        return accountBindCallback;
    }

    public OnSimpleActionCallback getUnbindCallback() {
        return unbindCallback;
    }

    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public AccountInfo getSavedAccount() {
        return savedAccount;
    }

    /**
     * Besides callers outside this class, login and bind successes set it to false, and token
     * failure sets it to true.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * CN publishment always stores -1. Elsewhere the index is kept only while mobile sign-in is
     * enabled. With -1, getAreaCode and getAreaCodeForUi return "". The index is not checked
     * against the length of Settings.areaCodeInfos.
     */
    public void setAreaCodeIndex(int selectedAreaCodeIndex) {
        Settings.selectedAreaCodeIndex = EglsSupport.getInstance().isCNPublishment() ? -1 : (PlatformConfig.isEnableMobileSignIn ? selectedAreaCodeIndex : -1);
    }

    /**
     * A non-negative index must be in range and its slot non-null. A slot left null by an
     * unparsable server entry would fail here.
     */
    public String getAreaCode() {
        if (Settings.selectedAreaCodeIndex >= 0) {
            return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCode();
        }
        return "";
    }

    public String getAreaCodeForUi() {
        if (Settings.selectedAreaCodeIndex >= 0) {
            return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCodeForUI();
        }
        return "";
    }

    public void setFlavorsPackage(String packageName) {
        ResUtil.setFlavorsBasePackage(packageName);
    }

    /**
     * Needs at least two dot-separated integers. The result is true when the major part is below
     * 4, or is 4 with a minor part of 8 or less. For example, "4.8" gives true, "4.9" gives false,
     * "3.12" gives true and "5.0" gives false. Parts after the second are ignored.
     */
    public boolean isOverVersion(String version) {
        String[] versions = version.split("[.]");
        boolean result = false;
        int versionMajor = Integer.parseInt(versions[0]);
        int versionMinor = Integer.parseInt(versions[1]);
        if (4 > versionMajor || 4 == versionMajor && 8 >= versionMinor) {
            result = true;
        }
        EglsTester.printDebug("isOverVersion(" + version + "):result = " + result);
        return result;
    }

    /**
     * Empty URLs are skipped. Any other URL requires showWebView to have created webView first.
     */
    public void loadWebUrl(String url) {
        if (!FormatUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void fetchAgreement() {
        StringUtil.uriToString("http://" + Settings.passportUrl + Settings.agreementUri, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String str) {
                Settings.agreementText = str;
                Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                EglsSupport.getInstance().getApplication().sendBroadcast(intent);
            }
        });
    }

    /**
     * Same as fetchAgreement for the policy URI. The broadcast makes an open
     * EglsCheckRulesActivity refresh its operation policy.
     */
    public void fetchPolicy() {
        StringUtil.uriToString("http://" + Settings.passportUrl + Settings.policyUri, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String str) {
                Settings.policyText = str;
                Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                EglsSupport.getInstance().getApplication().sendBroadcast(intent);
            }
        });
    }

    /**
     * Single-bind mode asks the saved account whether it is bindable, so savedAccount must be
     * non-null. Multi-bind mode counts sign-in options that are enabled but not yet bound for the
     * publishment region. When nothing can be bound, the handler gets code 2 with
     * CHANNEL_BIND_UNAVAILABLE and the page does not open.
     */
    public void startChannelBind(Activity activity) {
        boolean isCouldBind = false;
        if (PlatformConfig.isSingleBind()) {
            if (EglsPlatformHelper.getInstance().getSavedAccount().isBindable()) {
                isCouldBind = true;
            } else {
                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
                    return;
                } else {
                    return;
                }
            }
        } else if (PlatformConfig.isMultiBind()) {
            int signInSum = 0;
            if (EglsSupport.getInstance().isCNPublishment()) {
                // Inside this branch isMultiBind() is already true, so each test reduces to
                // "enabled and not yet bound". A bound mail or mobile counts as the account-type
                // option being bound. For example, outside CN and KR, with account sign-in enabled
                // and a mail bound, and only Google also enabled but unbound, the sum is 1 and the
                // bind page opens.
                if (PlatformConfig.isEnableEglsSignIn && (!(PlatformConfig.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile())))) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableWeChatSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindWechat())) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableQQSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindQQ())) {
                    signInSum += 1;
                }
            } else if (EglsSupport.getInstance().isKRPublishment()) {
                if (PlatformConfig.isEnableGoogleSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindGoogle())) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableFacebookSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindFacebook())) {
                    signInSum += 1;
                }
            } else {
                if (PlatformConfig.isEnableEglsSignIn && (!(PlatformConfig.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile())))) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableGoogleSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindGoogle())) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableFacebookSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindFacebook())) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableCRSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindCR())) {
                    signInSum += 1;
                }
                if (PlatformConfig.isEnableLineSignIn && (!PlatformConfig.isMultiBind() || !EglsNative.isMultiBindLINE())) {
                    signInSum += 1;
                }
            }
            if (signInSum > 0) {
                isCouldBind = true;
            } else {
                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
                    return;
                } else {
                    return;
                }
            }
        }
        // When the config is neither single-bind nor multi-bind, isCouldBind stays false and
        // nothing happens, not even a handler call.
        if (isCouldBind) {
            Intent intent = new Intent(activity, EglsChannelBindActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Stored in Settings.eglsPayCurrency and sent as payUnit by startPurchase.
     */
    public void setPayCurrency(String channel) {
        Settings.eglsPayCurrency = channel;
    }

    /**
     * Negative values restore the default server choice in requestProfile, and the test server
     * flag overrides both. Only profile requests sent after this call are affected.
     */
    public void setPlatformServer(int serverType) {
        platformServerOverride = serverType;
    }

    /**
     * Shown on the next onGameResume if isNeedShow is true. Any earlier pending banner is
     * replaced.
     */
    public void setBanner(boolean isNeedShow, String url) {
        bannerPending = isNeedShow;
        bannerUrl = url;
    }

    public void setSandboxPayment(boolean isSandbox) {
        sandboxPayment = isSandbox;
    }

    /**
     * This handler receives onHandleProfile, onHandleInit, onHandleLogin, onHandleTokenFailure and
     * onHandleChannelBind from this class. Every call site here first checks
     * isHaveSDKActionHandler.
     */
    public void setSdkActionHandler(SDKActionHandler sdkActionHandler) {
        EglsSupport.getInstance().setSDKActionHandler(sdkActionHandler);
    }

    /**
     * A value of -1, or any negative value, means no override.
     */
    private int platformServerOverride = -1;
}
