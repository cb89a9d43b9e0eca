/*
 * Runs in-app purchases through the Play Billing client and reports every outcome to a backend
 * notify endpoint over HTTP POST. initApplication checks configuration and builds three listeners,
 * onCreate builds the BillingClient around the purchase listener, and onResume connects it; once
 * setup finishes, owned in-app purchases and unacknowledged subscriptions are queried and
 * replayed. A purchase goes requestPurchase, querySkuDetails, the SKU listener (which stores
 * BillingFlowParams and calls the caller back), then launchBillingFlow. A completed purchase is
 * notified to the server, acknowledged, consumed if it is in-app, and finished through the SDK
 * purchase handler, while cancels and failures post a record and call the handler's cancel or
 * error callback. The pending SKU, its type, the payload and the activity live in fields that each
 * new request overwrites.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every billing step below shares the one BillingClient and the
 * per-request fields held here.
 */
public class GooglePlayHelper {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GooglePlayHelper instance;

    /**
     * These codes are only written into initApplication's debug log, to show which configuration
     * check ended initialisation.
     */
    private final int RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;
    private final int RESULT_INIT_GOOGLE_PLAY_DISCONNECTED = 5;

    /**
     * Gates every public entry point through isReady; it becomes true only when all three checks
     * in initApplication pass.
     */
    private boolean initState = false;
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    private String newDeveloperPayload = null;
    private String newSku = null;
    /**
     * Type of the SKU last requested; the purchase listener uses it to choose processing and to
     * re-query after ITEM_ALREADY_OWNED.
     */
    private String newSkuType = null;
    private BillingClient mBillingClient = null;
    private BillingClientStateListener mBillingClientStateListener;
    /**
     * Built by the SKU listener and used by launchBillingFlow; it stays null until a SKU query
     * returns at least one item.
     */
    private BillingFlowParams mBillingFlowParams;
    private OnQuerySkuDetailCallback mOnQuerySkuDetailCallback = null;
    /**
     * Activity of the latest requestPurchase, handed to the SDK handler callbacks raised later
     * from asynchronous listeners and background threads.
     */
    private Activity eglsPurchaseActivity = null;
    private SkuDetailsResponseListener mSkuDetailsResponseListener;
    private boolean isFirst = true;

    /**
     * The class lock is held for the whole check, so concurrent first calls still create only one
     * instance.
     */
    public static GooglePlayHelper getInstance() {
        synchronized (GooglePlayHelper.class) {
            if (instance == null) {
                synchronized (GooglePlayHelper.class) {
                    instance = new GooglePlayHelper();
                }
            }

            return instance;
        }
    }

    private GooglePlayHelper() {

    }

    /**
     * Must run before onCreate, because onCreate hands mPurchasesUpdatedListener to the client
     * builder. The checks run in order (payment enabled, public key non-empty, platform server
     * value non-negative); the first one that fails leaves initState false and returns without
     * building any listener.
     */
    public void initApplication(Application application) {
        if (!EglsSupport.getInstance().isGooglePay()) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication("
                    + RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE + ")");

            return;
        }

        if (TextUtils.isEmpty(Settings.googlePublicKey)) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication("
                    + RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM + ")");

            return;
        }

        if (Settings.eglsPlatformServer < 0) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication("
                    + RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL + ")");

            return;
        } else {
            initState = true;
            LogUtil.debug("GooglePlayHelper -> initApplication("
                    + RESULT_INIT_GOOGLE_PLAY_SUCCESS + ")");

            // Receives the result of each billing flow. Every branch ends in exactly one of
            // cancel, error, or processing of each purchase.
            mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():"
                            + "getResponseCode = " + billingResult.getResponseCode());

                    int responseCode = billingResult.getResponseCode();

                    // With no purchases, only the response code decides the outcome; for example,
                    // a code of 6 reaches the error handler as "ERROR_CODE_6".
                    if (list == null || list.size() <= 0) {
                        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():"
                                    + "USER_CANCELED");

                            // A null purchase makes sendPurchaseRecord take the order id from the
                            // current trade info instead of the purchase JSON.
                            handlePurchaseCancel(eglsPurchaseActivity, null);
                        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            handlePurchaseError(eglsPurchaseActivity,
                                    null, "ITEM_ALREADY_OWNED", true, false);

                            // Re-querying owned purchases sends the already-owned item through
                            // notify, acknowledge and consume, so it can be bought again.
                            queryPurchase(newSkuType);
                        } else {
                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():"
                                    + "ERROR");

                            handlePurchaseError(eglsPurchaseActivity,
                                    null, "ERROR_CODE_" + responseCode, true, false);
                        }
                    } else {
                        // Every purchase in the list is handled with the same response code, so a
                        // list of two OK purchases is notified twice.
                        for (Purchase mPurchase: list) {
                            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():OK");

                                // The attribution event uses the current trade info, so it
                                // describes the order begun by the latest requestPurchase.
                                AppsFlyerHelper.getInstance().handleGooglePlayPurchase(
                                        EglsSupport.getInstance().getApplication(),
                                        EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo(),
                                        EglsPayment.getInstance().getTradeInfo().getProductId(),
                                        EglsPayment.getInstance().getTradeInfo().getAmount(),
                                        mPurchase.getSignature(),
                                        mPurchase.getOriginalJson());
                                // supplement is false because this is the live flow, so a
                                // successful notify ends in the handler's onFinish callback.
                                handlePurchaseProcess(mPurchase, newSkuType, false);
                            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():"
                                        + "USER_CANCELED");

                                handlePurchaseCancel(eglsPurchaseActivity, mPurchase);
                            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                handlePurchaseError(eglsPurchaseActivity,
                                        mPurchase, "ITEM_ALREADY_OWNED", true, false);

                                queryPurchase(newSkuType);
                            } else {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():"
                                        + "ERROR");

                                handlePurchaseError(eglsPurchaseActivity,
                                        mPurchase, "ERROR_CODE_" + responseCode, true, false);
                            }
                        }


                    }
                }
            };

            // Setup completion replays pending purchases of both types. Disconnection is only
            // logged; reconnection happens on the next onResume, or when a request finds the
            // client not ready.
            mBillingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished()");

                    // queryPurchase checks client readiness itself, so a failed setup result
                    // simply yields no query.
                    queryPurchase(BillingClient.SkuType.INAPP);
                    queryPurchase(BillingClient.SkuType.SUBS);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtil.debug("GooglePlayHelper -> onBillingServiceDisconnected()");
                }
            };

            // Turns the SKU lookup begun by querySkuDetails into stored flow params, or into an
            // error report when nothing usable comes back.
            mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> list) {
                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (list != null) {
                            if (list.size() > 0) {
                                for (SkuDetails mSkuDetails: list) {
                                    String sku = mSkuDetails.getSku();
                                    String price = mSkuDetails.getPrice();
                                    String skuType = mSkuDetails.getType();

                                    LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():"
                                            + "sku =  " + sku);
                                    LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():"
                                            + "price =  " + price);
                                    LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():"
                                            + "skuType =  " + skuType);
                                }

                                // requestPurchase queries exactly one SKU, so only the first entry
                                // is used for the flow.
                                SkuDetails skuDetails = list.get(0);

                                // Attaching the payload here makes it come back inside the
                                // purchase's original JSON, where both server requests read it.
                                mBillingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(newDeveloperPayload).build();

                                // The caller is expected to call launchBillingFlow from this
                                // callback, since the flow params are ready only at this point.
                                if (mOnQuerySkuDetailCallback != null) {
                                    mOnQuerySkuDetailCallback.onResponse();
                                }
                            } else {
                                LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():zero");
                                // An OK response with an empty list means the SKU is not known to
                                // the store for that type.
                                handlePurchaseError(eglsPurchaseActivity,
                                        null, "SKU_QUERY_FAILED", true, false);
                            }
                        } else {
                            LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");
                            handlePurchaseError(eglsPurchaseActivity,
                                    null, "ERROR_CODE_" + responseCode, true, false);
                        }
                    } else {
                        LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");
                        handlePurchaseError(eglsPurchaseActivity,
                                null, "ERROR_CODE_" + responseCode, true, false);
                    }
                }
            };
        }


    }

    /**
     * Reports the configuration state set by initApplication, not whether the billing service is
     * connected.
     */
    public boolean isReady() {
        return initState;
    }

    public void onCreate(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onCreate("
                    + activity.getClass().getSimpleName() + ")");

            // Each call builds a new client and replaces the previous one; enablePendingPurchases
            // lets PENDING purchases be delivered, and handlePurchaseProcess handles that state.
            mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }
    }

    public void onResume(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onResume("
                    + activity.getClass().getSimpleName() + ")");

            // startConnection does nothing when the client is already connected, so repeated
            // resumes are harmless.
            startConnection();
        }
    }

    public void onPause(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onPause("
                    + activity.getClass().getSimpleName() + ")");
        }
    }

    /**
     * Only logs, and only when the client is connected.
     */
    public void onDestroy(Activity activity) {
        if (isReady()) {
            if (mBillingClient != null && mBillingClient.isReady()) {
                LogUtil.debug("GooglePlayHelper -> onDestroy("
                        + activity.getClass().getSimpleName() + ")");
            }
        }
    }

    /**
     * requestCode and amount are only logged. The listed SKU and payload are stored before the
     * asynchronous SKU query so its listener can build the flow from them.
     */
    public void requestPurchase(Activity activity, String skuType, String sku, String
            developerPayload, int requestCode, String amount, OnQuerySkuDetailCallback mOnQuerySkuDetailCallback) {
        if (isReady()) {
            // Stored before the connection check so that the error callback below and any later
            // asynchronous callbacks use this activity.
            eglsPurchaseActivity = activity;

            if (mBillingClient != null && mBillingClient.isReady()) {
                LogUtil.debug("GooglePlayHelper -> requestPurchase():"
                        + "skuType = " + skuType);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():"
                        + "sku = " + sku);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():"
                        + "developerPayload = " + developerPayload);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():"
                        + "requestCode = " + requestCode);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():"
                        + "amount = " + amount);

                // Overwriting these fields means an earlier request whose SKU query is still
                // running would build its flow with this request's payload.
                newSku = sku;
                newSkuType = skuType;
                newDeveloperPayload = developerPayload;
                this.mOnQuerySkuDetailCallback = mOnQuerySkuDetailCallback;

                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                querySkuDetails(skuType, skuList);
            } else {
                // When the client is not connected, the request fails at once and a connection is
                // started; the caller has to request again after setup.
                handlePurchaseError(activity,
                        null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            }
        }
    }

    /**
     * Builds a single-type SKU query and hands the result to mSkuDetailsResponseListener; it
     * reports BILLING_INIT_FAILED and reconnects if the client is not connected.
     */
    private void querySkuDetails(String skuType, List<String> skuList) {
        if (isReady()) {
            if (mBillingClient != null && mBillingClient.isReady()) {
                LogUtil.debug("GooglePlayHelper -> querySkuDetails()");

                SkuDetailsParams.Builder mSkuDetailsParams = SkuDetailsParams.newBuilder();
                mSkuDetailsParams.setSkusList(skuList).setType(skuType);

                mBillingClient.querySkuDetailsAsync(mSkuDetailsParams.build(),
                        mSkuDetailsResponseListener);
            } else {
                handlePurchaseError(eglsPurchaseActivity,
                        null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            }
        }
    }

    /**
     * Starts the purchase UI with the params from the last successful SKU query; without them it
     * reports BILLING_LAUNCH_FAILED.
     */
    public void launchBillingFlow(Activity activity) {
        if (isReady()) {
            if (mBillingClient != null && mBillingClient.isReady()) {
                LogUtil.debug("GooglePlayHelper -> launchBillingFlow()");

                if (mBillingFlowParams != null) {
                    mBillingClient.launchBillingFlow(activity, mBillingFlowParams);
                } else {
                    handlePurchaseError(activity,
                            null, "BILLING_LAUNCH_FAILED", true, false);
                }
            } else {
                handlePurchaseError(activity,
                        null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            }
        }
    }

    /**
     * Replays stored purchases of one type on a new thread with supplement true, so success skips
     * the finish callback and errors reach onError with the last argument false.
     */
    private void queryPurchase(final String skuType) {
        if (isReady()) {
            if (mBillingClient != null && mBillingClient.isReady()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("GooglePlayHelper -> queryPurchase()");

                        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);

                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchasesResult.getPurchasesList() != null) {
                            int size = purchasesResult.getPurchasesList().size();

                            LogUtil.debug("GooglePlayHelper -> queryPurchase("
                                    + skuType + "):size = " + size);

                            if (size > 0) {
                                for(final Purchase purchase: purchasesResult.getPurchasesList()) {
                                    // In-app purchases are replayed whatever their
                                    // acknowledgement, since they stay owned until consumed;
                                    // subscriptions only while unacknowledged.
                                    if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                        handlePurchaseProcess(purchase, skuType, true);
                                    } else {
                                        if (!purchase.isAcknowledged()) {
                                            handlePurchaseProcess(purchase, skuType, true);
                                        }
                                    }
                                }
                            }
                        } else {
                            LogUtil.debug("GooglePlayHelper -> queryPurchase("
                                    + skuType + "):ERROR");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Only a live purchase (supplement false) with trade info present reaches onFinish; replayed
     * and retried purchases finish silently.
     */
    private void handlePurchaseFinish(Activity activity, boolean supplement) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseFinish(" + supplement + ")");

        if (!supplement) {
            if (EglsPayment.getInstance().getTradeInfo() != null) {
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
                }
            }
        }
    }

    /**
     * Posts a USER_CANCELED record before calling the handler; purchase may be null, in which case
     * the record carries the trade info order.
     */
    public void handlePurchaseCancel(Activity activity, Purchase purchase) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseCancel()");

        sendPurchaseRecord(purchase, "USER_CANCELED");

        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler()
                        .onCancel(activity, true);
            }
        }
    }

    /**
     * sendRecord controls the server post, and isSupplement is passed inverted as onError's last
     * argument, so live failures pass true.
     */
    public void handlePurchaseError(Activity activity, Purchase purchase, String errorMessage, boolean sendRecord, boolean isSupplement) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseError("
                + errorMessage + ")");

        if (sendRecord) {
            sendPurchaseRecord(purchase, errorMessage);
        }

        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler()
                        .onError(activity, true, errorMessage, !isSupplement);
            }
        }
    }

    /**
     * A null client (onCreate not yet run) or an already connected one leaves this as a no-op.
     */
    private void startConnection() {
        if (mBillingClient != null && !mBillingClient.isReady()) {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Maps the purchase state: PURCHASED goes to the server notify as attempt 0, while PENDING and
     * UNSPECIFIED_STATE are reported as errors with a code built from "PURCHASE_STATE_" and the
     * state value.
     */
    private void handlePurchaseProcess(Purchase purchase, String skuType, boolean supplement) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess("
                + purchase.getPurchaseToken() + "," + skuType + ")");

        int state = purchase.getPurchaseState();

        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():"
                + "state = " + state);

        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            handlePurchaseError(eglsPurchaseActivity,
                    purchase, "PURCHASE_STATE_" + state, true, supplement);
        } else if (state == Purchase.PurchaseState.PURCHASED) {
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():"
                    + "isAcknowledged = " + purchase.isAcknowledged());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():"
                    + "getPurchaseToken = " + purchase.getPurchaseToken());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():"
                    + "getPurchaseState = " + purchase.getPurchaseState());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():"
                    + "getOriginalJson = " + purchase.getOriginalJson());

            sendPurchaseNotify(purchase, skuType, 0, supplement);
        } else if (state == Purchase.PurchaseState.PENDING) {
            handlePurchaseError(eglsPurchaseActivity,
                    purchase, "PURCHASE_STATE_" + state, true, supplement);
        }
    }

    /**
     * Fire-and-forget report of a failed or cancelled purchase; the response code is only logged
     * and failures are not retried.
     */
    private void sendPurchaseRecord(Purchase purchase, String errorMessage) {
        String obfuscatedAccountId = "";

        if (purchase != null) {
            try{
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                obfuscatedAccountId = jsonObject.optString("obfuscatedAccountId", "");
            }catch(JSONException e){
                e.printStackTrace();
            }
        } else {
            if (EglsPayment.getInstance().getTradeInfo() != null) {
                obfuscatedAccountId = EglsPayment.getInstance().getTradeInfo()
                        .getEglsOrderInfo();
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalEglsOrder = obfuscatedAccountId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord("
                        + finalEglsOrder + ")");

                HttpURLConnection conn = null;
                PrintWriter out = null;
                String param = getPurchaseRecordUrlParamString(purchase, finalEglsOrder, errorMessage);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():"
                        + "notifyUrl = " + "http://"
                        + Settings.passportUrl + "/paycenter/google/notify" + "?" + param);

                try {
                    // Shares the notify endpoint with sendPurchaseNotify; the server tells the two
                    // apart by the code parameter, which carries the error text here.
                    URL httpUrl = new URL("http://"
                            + Settings.passportUrl + "/paycenter/google/notify");
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    out = new PrintWriter(conn.getOutputStream()); // 返回字符流
                    out.print(param); // 发送请求参数
                    out.flush(); // flush输出流的缓冲
                    // Reading the response code makes the request complete before the connection
                    // is closed in finally.
                    int responseCode = conn.getResponseCode();

                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():"
                            + "responseCode = " + responseCode);
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():"
                            + "e = " + e.getMessage());
                }catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():"
                            + "e = " + e.getMessage());
                }catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():"
                            + "e = " + e.getMessage());
                } finally {
                    // Runs on every path, including exceptions, so each attempt releases its
                    // connection and writer.
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                }
            }
        }).start();
    }

    /**
     * time counts attempts, starting at 0. Only an HTTP 200 counts as delivered; any other status
     * or any IO failure schedules a retry with time+1.
     */
    private void sendPurchaseNotify(final Purchase purchase, final String skuType, final int time, final boolean supplement) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify("
                        + purchase.getPurchaseToken() + "," + skuType + ")");

                HttpURLConnection conn = null;
                PrintWriter out = null;
                // Built on the background thread; the order value comes from the purchase JSON,
                // not from current trade info.
                String param = getPurchaseNotifyUrlParamString(purchase);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():"
                        + "notifyUrl = " + "http://"
                        + Settings.passportUrl + "/paycenter/google/notify" + "?" + param);

                try {
                    URL httpUrl = new URL("http://"
                            + Settings.passportUrl + "/paycenter/google/notify");
                    conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    out = new PrintWriter(conn.getOutputStream()); // 返回字符流
                    out.print(param); // 发送请求参数
                    out.flush(); // flush输出流的缓冲
                    int responseCode = conn.getResponseCode();

                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():"
                            + "responseCode = " + responseCode);

                    // 成功发送回调信息
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Acknowledgement and consumption happen only after the server has
                        // accepted the purchase.
                        handlePurchaseNotifyFinished(purchase, skuType, supplement);
                    } else {
                        handlePurchaseNotifyRetry(purchase, skuType, time+1);
                    }
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():"
                            + "e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time+1);
                }catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():"
                            + "e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time+1);
                }catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():"
                            + "e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time+1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Called on the notify thread, so its sleep blocks that thread before the next attempt spawns
     * a new one. onTry fires on every failed attempt.
     */
    private void handlePurchaseNotifyRetry(Purchase purchase, String skuType, int time) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyRetry("
                + purchase.getPurchaseToken() + "," + skuType + "," + time + ")");

        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
        }
        // Only the first failure is reported, without a server record and with isSupplement false,
        // so the caller hears of it once rather than on every retry.
        if (time == 1) {
            handlePurchaseError(eglsPurchaseActivity,
                    purchase, "PURCHASE_NOTIFY_FAILED", false, false);
        }

        // wait 15s longer on each attempt; after 5 attempts fall back to re-querying purchases
        if (time <= 5) {
            try {
                // Attempt 1 waits 15 s and attempt 5 waits 75 s, so five retries span 225 s in
                // total; an interrupt ends the chain without a retry.
                Thread.sleep(time * 15 * 1000);
                // Retries pass supplement true, so a late success is acknowledged and consumed but
                // does not call onFinish.
                sendPurchaseNotify(purchase, skuType, time, true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // After attempt 6 fails, the whole type is re-queried, which restarts every listed
            // purchase at attempt 0.
            queryPurchase(skuType);
        }
    }

    /**
     * Does nothing when the client is not connected; the purchase then stays unacknowledged or
     * unconsumed and is picked up again by the query after the next setup.
     */
    private void handlePurchaseNotifyFinished(Purchase purchase, String skuType, boolean supplement) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyFinished("
                    + purchase.getPurchaseToken() + "," + skuType + ")");

            // The acknowledgement result is only logged; the chain moves on to consumption
            // whatever code comes back.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():"
                                        + "code = " + billingResult.getResponseCode());

                                handleAcknowledgePurchaseFinished(purchase, skuType, supplement);
                            }
                        });
            } else {
                handleAcknowledgePurchaseFinished(purchase, skuType, supplement);
            }
        }

    }

    /**
     * In-app purchases are consumed so they can be bought again and stop appearing in
     * queryPurchases; subscriptions skip this step. Both paths end in handlePurchaseFinish,
     * whatever the consume result.
     */
    private void handleAcknowledgePurchaseFinished(Purchase purchase, String skuType, boolean supplement) {
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseFinished("
                + purchase.getPurchaseToken() + "," + skuType + ")");

        if (skuType.equals(BillingClient.SkuType.INAPP)) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.consumeAsync(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            LogUtil.debug("GooglePlayHelper -> onConsumeResponse():"
                                    + "code = " + billingResult.getResponseCode());

                            handlePurchaseFinish(eglsPurchaseActivity, supplement);
                        }
                    });
        } else {
            handlePurchaseFinish(eglsPurchaseActivity, supplement);
        }

    }

    /**
     * Form-encoded body for failure records; with a null purchase, orderId, signature, data and
     * purchaseTime are sent empty, and code carries the error message.
     */
    private String getPurchaseRecordUrlParamString(Purchase purchase, String eglsOrder, String errorMessage) {
        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";

        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            purchaseTime = "" + purchase.getPurchaseTime();
        }

        // If encoding throws partway, the fields appended so far are still returned.
        StringBuffer sb = new StringBuffer();

        try{
            sb.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            sb.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            sb.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            sb.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            sb.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            sb.append("eglsOrder=" + URLEncoder.encode(eglsOrder, "utf-8") + "&");
            sb.append("code=" + URLEncoder.encode(errorMessage, "utf-8"));
        }catch(Exception e){
            e.printStackTrace();
        }

        return sb.toString();
    }

    private String getPurchaseNotifyUrlParamString(Purchase purchase) {
        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";
        String obfuscatedAccountId = "";

        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            purchaseTime = "" + purchase.getPurchaseTime();
        }

        try{
            // A JSON parse failure leaves eglsOrder empty while the other fields are still sent.
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            obfuscatedAccountId = jsonObject.optString("obfuscatedAccountId", "");
        }catch(JSONException e){
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();

        try{
            sb.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            sb.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            sb.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            sb.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            sb.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            sb.append("eglsOrder=" + URLEncoder.encode(obfuscatedAccountId, "utf-8") + "&");
            sb.append("code=" + URLEncoder.encode("OK", "utf-8"));
        }catch(Exception e){
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Called once the SKU listener has stored flow params, to tell the caller that
     * launchBillingFlow can now start the purchase.
     */
    public interface OnQuerySkuDetailCallback {
        void onResponse();
    }
}
