/*
 * Connects the app's payment layer to the ONE store in-app purchase service through a bound
 * Android service, and confirms each purchase with the app's pay center server before consuming
 * it. One shared instance holds the binder, the paging key, the stored activity and the retry
 * counter. initApplication must succeed first, because every later entry point checks isReady.
 * onCreate binds the service and queries owned purchases. requestPurchase launches the store's
 * purchase screen and onActivityResult takes its outcome. Purchases from both paths are POSTed in
 * the background and retried with growing waits; only an HTTP 200 leads to consumePurchase and the
 * finish callback.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;
import com.onestore.iap.api.IapEnum;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreHelperV5 {

    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static OneStoreHelperV5 instance;

    /**
     * These result codes appear only inside initApplication's debug log lines; nothing returns
     * them to callers.
     */
    private static final int RESULT_INIT_ONESTORE_SUCCESS = 0;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_PARAM = 1;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_ABLE = 2;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_APP = 3;
    private static final int RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL = 4;

    /**
     * The default of 5 is replaced in initApplication by the iap:api_version meta-data value, then
     * passed as the first argument of every service call and as the apiVersion notify parameter.
     */
    private int apiVersion = 5;
    /**
     * Set only by initApplication and returned by isReady, which every lifecycle and purchase
     * method checks before doing anything.
     */
    private boolean initState = false;
    private boolean isBillingSupported = false;
    private boolean isConnected = false;
    /**
     * Request code of the last purchase screen launched by requestPurchase; onActivityResult
     * ignores results carrying any other code, so before the first launch only a request code of
     * -1 would match.
     */
    private int newRequestCode = -1;
    /**
     * Retry count shared by all purchases; handlePurchaseNotifyRetry uses it both to size the wait
     * and to cap retries, and it is reset to 0 by handlePurchaseFinish and by the give-up branch.
     */
    private int notifyResendTime = 0;

    /**
     * Paging key passed to getPurchases and overwritten from each page, so a complete walk leaves
     * it empty, while a loop stopped by a nonzero response keeps the previous page's key for the
     * next query.
     */
    private String continuationKey = "";

    private ArrayList<String> productList;

    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect or in onDestroy; the
     * purchase paths treat null as not connected.
     */
    private IInAppPurchaseService mIInAppPurchaseService;

    private ServiceConnection mServiceConnection;

    /**
     * Activity handed to the SDK purchase handler callbacks; requestPurchase sets it and onDestroy
     * clears it, so callbacks raised by the startup query before any purchase request pass null.
     */
    private Activity eglsPurchaseActivity = null;

    private OneStoreHelperV5(){

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static OneStoreHelperV5 getInstance(){
        if(instance == null){
            instance = new OneStoreHelperV5();
        }
        return instance;
    }

    /**
     * Checks configuration in a fixed order and sets initState true only when every check passes:
     * ONE store pay enabled, a nonzero iap:api_version meta-data value, a non-empty
     * Settings.oneStoreAppId, and a non-negative Settings.eglsPlatformServer. The meta-data is
     * read from EglsSupport's application rather than from the argument.
     */
    public void initApplication(Application application){
        if(!EglsSupport.getInstance().isOneStorePay())
        {
            initState = false;
            LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_ABLE + ")");
        }
        else
        {
            // A missing key yields the default 0, which the next check treats as unconfigured.
            apiVersion = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getInt("iap:api_version", 0);
            if(apiVersion == 0)
            {
                initState = false;
                LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_PARAM + ")");
            }
            else
            {
                if(TextUtils.isEmpty(Settings.oneStoreAppId))
                {
                    initState = false;
                    LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_PARAM + ")");
                }
                else
                {
                    if(Settings.eglsPlatformServer < 0)
                    {
                        initState = false;
                        LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL + ")");
                    }
                    else
                    {
                        initState = true;
                        LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_SUCCESS + ")");
                    }
                }
            }
        }
    }

    public boolean isReady(){
        return initState;
    }

    /*
        Activity & OneStore Activation
     */

    public void onCreate(final Activity activity){
        // Does nothing unless initApplication succeeded; the activity is captured by the
        // connection callbacks so they can show the install or update prompt.
        if(isReady()){
            LogUtil.debug("OneStoreHelperV5 -> onCreate(" + activity.getClass().getSimpleName() + ")");
            // These callbacks arrive only after bindService returns, so a purchase requested
            // before connection fails with the service error.
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    isConnected = true;
                    mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
                    try {
                        // Only response 0 enables billing and starts a purchase query, so
                        // purchases already owned are sent to the server and consumed; a
                        // RemoteException leaves isBillingSupported unchanged.
                        int responseCode = mIInAppPurchaseService.isBillingSupported(apiVersion, Settings.packageName);
                        LogUtil.debug("OneStoreHelperV5 -> onServiceConnected():responseCode = " + responseCode);
                        if(responseCode == 0) {
                            isBillingSupported = true;
                            queryPurchase(IapEnum.ProductType.IN_APP.getType());
                        } else if(responseCode == 11){
                            // store app has to be updated or installed first
                            updateOrInstall(activity);
                            isBillingSupported = false;
                        } else {
                            isBillingSupported = false;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    isConnected = false;
                    isBillingSupported = false;
                    // Clearing the proxy also stops a running queryPurchase loop at its next page,
                    // because the loop checks it for null.
                    mIInAppPurchaseService = null;
                }
            };

            // Targets the store's purchase service by explicit component and action;
            // resolveService then decides between binding and prompting an install or update.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
            intent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");

            if (activity.getApplicationContext().getPackageManager().resolveService(intent, 0) != null) {
                LogUtil.debug("OneStoreHelperV5 -> onCreate():bind service");
                // Bound through the application context, and onDestroy unbinds through the same
                // context.
                activity.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                LogUtil.debug("OneStoreHelperV5 -> onCreate():no service");
                isConnected = false;
                isBillingSupported = false;
                // A null connection makes later purchase calls report the service error.
                mServiceConnection = null;
                updateOrInstall(activity);
            }
        }
    }

    /**
     * Only logs; resuming changes no state.
     */
    public void onResume(Activity activity){
        if(isReady()){
            LogUtil.debug("OneStoreHelperV5 -> onResume(" + activity.getClass().getSimpleName() + ")");
        }
    }

    public void onPause(Activity activity){
        if(isReady()){
            LogUtil.debug("OneStoreHelperV5 -> onPause(" + activity.getClass().getSimpleName() + ")");
        }
    }

    public void onDestroy(Activity activity){
        if(isReady()){
            // Unbinding needs a connected proxy as well as the connection object; otherwise only
            // the stored activity is cleared.
            if(mServiceConnection != null && mIInAppPurchaseService != null) {
                LogUtil.debug("OneStoreHelperV5 -> onDestroy(" + activity.getClass().getSimpleName() + ")");
                activity.getApplicationContext().unbindService(mServiceConnection);
                mServiceConnection = null;
                mIInAppPurchaseService = null;
                isBillingSupported = false;
                isConnected = false;
            }
            // Cleared even when no unbinding happened, so later callbacks pass null as the
            // activity.
            eglsPurchaseActivity = null;
        }
    }

    /**
     * Handles only the result of the screen launched by requestPurchase, matched through
     * newRequestCode. With RESULT_OK the responseCode extra decides: 0 parses purchaseData and
     * passes it to handlePurchaseProcess, 1 and 11 report a cancel, 7 reports an error and
     * re-queries, and any other value reports an error. Any activity result other than RESULT_OK
     * reports an activity error.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(isReady()){
            // Without a live binding the result is dropped with no callback.
            if(mServiceConnection != null && mIInAppPurchaseService != null) {
                LogUtil.debug("OneStoreHelperV5 -> onActivityResult(" + requestCode + "," + resultCode + ")");
                if (requestCode == newRequestCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        // A missing extra gives -1, which falls to the generic error branch.
                        int responseCode = data.getIntExtra("responseCode", -1);
                        LogUtil.debug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
                        if (responseCode == 0) {
                            String purchaseData = data.getStringExtra("purchaseData");
                            JSONObject jsonPurchase = null;
                            try {
                                // A JSONException leaves jsonPurchase null, which is reported
                                // below as a data error.
                                jsonPurchase = new JSONObject(purchaseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonPurchase != null) {
                                handlePurchaseProcess(IapEnum.ProductType.IN_APP.getType(), jsonPurchase);
                            } else {
                                handlePurchaseError("One Store Pay Data Error");
                            }
                        } else if (responseCode == 1) {
                            handlePurchaseCancel();
                        } else if (responseCode == 7) {
                            // re-query purchases so that pending ones are delivered
                            handlePurchaseError("One Store Pay Response Error(" + responseCode + ")");
                            queryPurchase(IapEnum.ProductType.IN_APP.getType());
                        } else if (responseCode == 11) {
                            handlePurchaseCancel();
                        } else {
                            handlePurchaseError("One Store Pay Response Error(" + responseCode + ")");
                        }
                    } else {
                        handlePurchaseError("One Store Pay Activity Error(" + resultCode + ")");
                    }
                }
            }
        }
    }

    /*
        Request for Purchase
     */

    public void requestPurchase(Activity activity, String orderId, String productName, String productId, String amount, int requestCode){
        // Once ready, the activity is stored first so that even the error callbacks below receive
        // it. Response 0 from getPurchaseIntent records requestCode and starts the returned
        // purchaseIntent for a result. Every other response, a missing connection or failed
        // initialization goes to handlePurchaseError.
        if(isReady()){
            eglsPurchaseActivity = activity;
            if(mServiceConnection != null && mIInAppPurchaseService != null) {
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():orderId = " + orderId);
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():productName = " + productName);
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():productId = " + productId);
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():amount = " + amount);
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():requestCode = " + requestCode);
                Bundle result = new Bundle();
                try {
                    result = mIInAppPurchaseService.getPurchaseIntent(apiVersion, Settings.packageName, productId, productName, IapEnum.ProductType.IN_APP.getType(), orderId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():result = " + result);
                int responseCode = result.getInt("responseCode");
                LogUtil.debug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);
                if(responseCode == 0){
                    // Must be set before startActivityForResult, because onActivityResult compares
                    // the returned code against it.
                    newRequestCode = requestCode;
                    Intent purchaseIntent = result.getParcelable("purchaseIntent");
                    activity.startActivityForResult(purchaseIntent, requestCode);
                } else if(responseCode == 11){
                    handlePurchaseError("One Store Pay Request Error(" + responseCode + ")");
                } else {
                    handlePurchaseError("One Store Pay Request Error(" + responseCode + ")");
                }
            } else {
                handlePurchaseError("One Store Pay Service Error");
            }
        }else{
            handlePurchaseError("One Store Pay Init Error");
        }
    }

    /**
     * Runs the paging loop on a new thread so the binder calls stay off the caller's thread. Each
     * turn calls getPurchases with the current continuationKey and stops on a cleared proxy or a
     * nonzero response. For example, pages returned with keys "k1" and then "" make two calls.
     * Only the second page's parseable purchases go to handlePurchaseProcess, with an empty
     * product type.
     */
    private void queryPurchase(final String productType){
        if(isReady()){
            if(mServiceConnection != null && mIInAppPurchaseService != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("OneStoreHelperV5 -> queryPurchase()");
                        while (true){
                            Bundle result = new Bundle();
                            try {
                                if(mIInAppPurchaseService == null){
                                    break;
                                }
                                LogUtil.debug("OneStoreHelperV5 -> queryPurchase():apiVersion = " + apiVersion);
                                LogUtil.debug("OneStoreHelperV5 -> queryPurchase():packageName = " + Settings.packageName);
                                LogUtil.debug("OneStoreHelperV5 -> queryPurchase():productType = " + productType);
                                LogUtil.debug("OneStoreHelperV5 -> queryPurchase():continuationKey = " + continuationKey);
                                result = mIInAppPurchaseService.getPurchases(apiVersion, Settings.packageName, productType, continuationKey);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            int responseCode = result.getInt("responseCode");
                            LogUtil.debug("OneStoreHelperV5 -> queryPurchase():responseCode = " + responseCode);
                            if(responseCode != 0){
                                break;
                            }
                            // This local list shadows the field of the same name; it and the
                            // signature list are only logged.
                            ArrayList<String> productList = result.getStringArrayList("productIdList");
                            LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordProductIdList.size = " + productList.size());
                            ArrayList<String> purchaseDataList = result.getStringArrayList("purchaseDetailList");
                            LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordPurchaseDataList.size = " + purchaseDataList.size());
                            ArrayList<String> signatureList = result.getStringArrayList("purchaseSignatureList");
                            LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordPurchaseSignatureList.size = " + signatureList.size());
                            continuationKey = result.getString("continuationKey");
                            // only the last page is processed once there are no more pages
                            if(FormatUtil.isEmpty(continuationKey)){
                                if(purchaseDataList != null && purchaseDataList.size() > 0){
                                    for(int i = 0; i < purchaseDataList.size(); i++){
                                        String purchaseData = purchaseDataList.get(i);
                                        JSONObject jsonPurchase = null;
                                        try {
                                            jsonPurchase = new JSONObject(purchaseData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Entries that fail to parse are skipped with no callback.
                                        if(jsonPurchase != null) {
                                            handlePurchaseProcess("", jsonPurchase);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /*
        Purchase Handle
    */

    private void handlePurchaseFinish(){
        // Reports success only when EglsPayment holds trade info and an SDK purchase handler is
        // registered; the retry counter is reset either way, so the next purchase's first retry
        // starts with no wait.
        LogUtil.debug("OneStoreHelperV5 -> handlePurchaseFinish()");
        if(EglsPayment.getInstance().getTradeInfo() != null) {
            if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()){
                EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(eglsPurchaseActivity, true);
            }
        }
        notifyResendTime = 0;
    }

    private void handlePurchaseCancel(){
        // Same checks as handlePurchaseFinish: without trade info or a registered handler the
        // cancel is only logged.
        LogUtil.debug("OneStoreHelperV5 -> handlePurchaseCancel()");
        if(EglsPayment.getInstance().getTradeInfo() != null) {
            if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()){
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(eglsPurchaseActivity, true);
            }
        }
    }

    private void handlePurchaseError(String errorMsg){
        // Same checks again; the error message reaches the handler's onError only when both are
        // present.
        LogUtil.debug("OneStoreHelperV5 -> handlePurchaseError(" + errorMsg + ")");
        if(EglsPayment.getInstance().getTradeInfo() != null) {
            if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()){
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(eglsPurchaseActivity, true, errorMsg, true);
            }
        }
    }

    /**
     * The product type is used only in log lines downstream, so the empty type from queryPurchase
     * and the IN_APP type from onActivityResult take identical paths.
     */
    private void handlePurchaseProcess(String productType, JSONObject jsonPurchase){
        LogUtil.debug("OneStoreHelperV5 -> handlePurchaseProcess(" + productType + "," + jsonPurchase.toString() + ")");
        if(jsonPurchase != null){
            sendPurchaseNotify(productType, jsonPurchase);
        }else{
            handlePurchaseError("One Store Pay Process Error");
        }
    }

    /*
        Send Purchase Notify Handle
     */

    private void sendPurchaseNotify(final String productType, final JSONObject jsonPurchase){
        // Each attempt runs on its own thread. It POSTs the body from getUrlParamString to the pay
        // center notify path on Settings.passportUrl, with 10-second connect and read timeouts.
        // HTTP 200 leads to consuming the purchase; any other status, or an I/O, protocol or URL
        // exception, calls handlePurchaseNotifyRetry on this same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                PrintWriter writer = null;
                try {
                    LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify(" + productType + "," + jsonPurchase.toString() + ")");

                    String urlParams = getUrlParamString(jsonPurchase);
                    // notifyUrl is built only for the log; the request below goes to the bare path
                    // and the parameters travel in the body.
                    String notifyUrl = "https://" + Settings.passportUrl + "/paycenter/onestore/notify" + "?" + urlParams;

                    LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():notifyUrl = " + notifyUrl);

                    URL url = new URL("https://" + Settings.passportUrl + "/paycenter/onestore/notify");

                    conn = (HttpURLConnection)url.openConnection();

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");

                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);

                    // The body is written and flushed before getResponseCode, which completes the
                    // request and reads the status.
                    writer = new PrintWriter(conn.getOutputStream());
                    writer.print(urlParams);
                    writer.flush();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        handlePurchaseNotifyFinished(productType, jsonPurchase);
                    } else {
                        handlePurchaseNotifyRetry(productType, jsonPurchase);
                    }
                } catch (ProtocolException e) {
                    LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(productType, jsonPurchase);
                } catch (MalformedURLException e) {
                    LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(productType, jsonPurchase);
                } catch (IOException e) {
                    LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(productType, jsonPurchase);
                } finally {
                    //关闭连接
                    conn.disconnect();
                    //关闭流
                    if(writer != null) {
                        writer.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Calls the handler's onTry on every failure, then retries while fewer than 10 retries were
     * made. The wait is the count in minutes before it is incremented: the first retry starts at
     * once, the second after 60000 ms and the tenth after 540000 ms. The sleep blocks the failed
     * notify thread, and then a new notify thread starts. At 10 the count resets and the error
     * callback is sent.
     */
    private void handlePurchaseNotifyRetry(final String productType, final JSONObject jsonPurchase){
        LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyRetry(" + productType + "," + jsonPurchase.toString() + ")");
        if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()){
            EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
        }
        if(notifyResendTime < 10){//最多重试10次
            int waittime = notifyResendTime * 60 * 1000;
            try {
                Thread.sleep(waittime);
                sendPurchaseNotify(productType, jsonPurchase);
                notifyResendTime = notifyResendTime + 1;
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            notifyResendTime = 0;
            handlePurchaseError("One Store Pay Notify Error");
        }
    }

    /**
     * Runs on the notify thread after the server accepted the purchase. It consumes the purchase
     * by its purchaseId field, logs the consume response (-1 when absent) and calls
     * handlePurchaseFinish whatever that code is; if the service is no longer bound, nothing is
     * consumed and no finish callback is sent.
     */
    private void handlePurchaseNotifyFinished(String productType, JSONObject jsonPurchase){
        if(mServiceConnection != null && mIInAppPurchaseService != null) {
            LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyFinished(" + productType + "," + jsonPurchase.toString() + ")");
            Bundle result = new Bundle();
            try {
                // optString returns an empty string when the purchase JSON has no purchaseId.
                result = mIInAppPurchaseService.consumePurchase(apiVersion, Settings.packageName, jsonPurchase.optString("purchaseId"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            int responseCode = result.getInt("responseCode", -1);
            LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyFinished():consume purchase responseCode = " + responseCode);
            handlePurchaseFinish();
        }
    }

    /**
     * Builds the POST body: sandbox fixed to false, the api version, and the purchase JSON
     * URL-encoded as UTF-8. With apiVersion 5 and purchase {"a":1} the result is
     * sandbox=false&apiVersion=5&purchaseData=%7B%22a%22%3A1%7D; if encoding throws, the
     * parameters appended so far are returned.
     */
    private String getUrlParamString(JSONObject jsonPurchase){
        StringBuffer strBufUrlParam = new StringBuffer();
        try {
            strBufUrlParam.append("sandbox=" + URLEncoder.encode("false", "utf-8") + "&");
            strBufUrlParam.append("apiVersion=" + apiVersion + "&");
            strBufUrlParam.append("purchaseData=" + URLEncoder.encode(jsonPurchase.toString(), "utf-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return strBufUrlParam.toString();
    }

    private void getProductDetails(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    Bundle productDetailQuery = new Bundle();
                    productDetailQuery.putStringArrayList("productDetailList", productList);

                    Bundle productDetails = new Bundle();
                    try {
                        productDetails = mIInAppPurchaseService.getProductDetails(apiVersion, Settings.packageName, IapEnum.ProductType.IN_APP.getType(), productDetailQuery);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    int responseCode = productDetails.getInt("responseCode");
                    if (responseCode != 0) {
                        LogUtil.debug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
                        return;
                    }

                    productList = productDetails.getStringArrayList("productDetailList");
                    if (productList != null && productList.size() > 0) {
                        for (int i = 0; i < productList.size(); i++) {
                            LogUtil.debug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Posts AppInstaller.updateOrInstall onto the activity's UI thread, so it can be called from
     * the service-connection callback as well as from onCreate.
     */
    private void updateOrInstall(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInstaller.updateOrInstall(activity);
            }
        });
    }
}
