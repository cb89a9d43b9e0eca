/*
 * Drives one purchase from intent extras to a payment channel and reports the outcome to the SDK
 * purchase handler registered with EglsSupport. initData builds the TradeInfo and pushes role data
 * to EglsNative. onCreate then picks a channel from the trade flag and the EglsSupport channel
 * checks, and asks EglsPlatformHelper to start it. Replies come back through
 * handleResultFromHelper, which validates EglsNative.getTradeResult() for each request type and
 * then launches a channel helper, opens EglsBrowserAcitivity with a built URL, or reports an
 * error. Channel activities return through onActivityResult, and the page switches between a base
 * view and a prepaid-card form tracked by pageAction and stepAction.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.utils.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this class is to process the buying progress.
 */
public class EglsPurchaseActivity extends EglsBaseActivity implements View.OnClickListener {
    /**
     * All UI components
     */
    private LinearLayout llPayRoot;
    /**
     * Content frame of the pay page; setPayUI4Base hides it entirely when EglsSupport does not
     * report Egls pay.
     */
    private ConstraintLayout clPayFrame;
    private ImageButton ibPayClose;
    private TextView tvPayTitle;
    private TextView tvPayMessage;
    private TextView tvPayTip;
    private TextView tvPayAmount;
    private ImageButton ibPayAlipay;
    private ImageButton ibPayWeChat;
    private ImageButton ibPayMobile;
    private ImageButton ibPayUnicom;
    private ImageButton ibPayTelecom;
    private ImageButton ibPayJcard;
    /**
     * Card number and password inputs read by the submit button in onClick; they are shown only on
     * the card form.
     */
    private EditText etPayNumber;
    private EditText etPayPassword;
    private Button btnPaySubmit;
    private TextView tvPayWarning;

    /**
     * Amounts supported by each prepaid card type.
     */
    private final int[] AGPUnicomCard = {20, 30, 50, 100, 300, 500};
    /**
     * Each array lists the whole amounts one card type accepts, and isHaveProduct compares the
     * trade amount against it. An amount of "10" passes the mobile and J-card lists but not the
     * unicom or telecom ones.
     */
    private final int[] AGPMobileCard = {10, 20, 30, 50, 100, 300};
    private final int[] AGPTelecomCard = {20, 30, 50, 100};
    private final int[] AGPJCard = {1, 10, 30, 50, 100, 300, 500};

    /**
     * This variables is EGLS SDK's trade information
     */
    private TradeInfo mTradeInfo = new TradeInfo();
    /**
     * Currency label placed before the amount in tvPayAmount, taken from the "payUnit" extra in
     * initData.
     */
    private String payUnit;
    /**
     * Action.Step ordinal of the chosen card type. The card buttons set it, setPayUI4Card picks
     * the form title from it, and submit passes it to startPayment.
     */
    private int stepAction;
    /**
     * Action.UI ordinal, either PAY_BASE or PAY_CARD. changeUI and onPressCross branch on it, so
     * the close button steps back from the card form before it ever closes the activity.
     */
    private int pageAction;

    /**
     * This method is closing self.
     */
    private void closeSelf() {
        // Hides progress bar.
        hideProgress();
        // Do finishing self.
        finish();
    }

    /**
     * This method is getting random request code.
     *
     * @return request code.
     */
    private int getRequestCode() {
        // Math.random() lies in [0, 1), so the cast yields 1 to 999, and the loop redraws until
        // the value is above 100, giving results from 101 to 999. A draw of 0.05 gives (int) 50.95
        // = 50 and is redrawn, while 0.5 gives 500 and is returned. That range can never equal the
        // fixed codes 9999 and 1 that onActivityResult checks before the One Store code.
        int result = -1;
        while (result <= 100) {
            result = (int) (Math.random() * 999 + 1);
        }
        return result;
    }

    /**
     * This method is handling of purchase cancel.
     */
    private void handlePurchaseCancel() {
        // Hides progress bar.
        hideProgress();

        // Calls cancel method of SDK trade handler.
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            // Hides progress and reports cancellation only if a purchase handler is registered;
            // the activity itself stays open.
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
        }
    }

    /**
     * This method is purchase handling error result.
     *
     * @param msg Result message.
     */
    private void handlePurchaseError(String msg) {
        // Hides progress bar.
        hideProgress();

        // Calls error method of SDK trade handler.
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            // Errors follow the same pattern: the message goes to onError, but the activity is not
            // finished here, so callers that must leave call closeSelf themselves. With no handler
            // registered, only the progress bar is hidden.
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, msg, true);
        }
    }

    /**
     * This method is handle of finishing pay.
     */
    private void handlePurchaseFinished() {
        // Hides progress bar.
        hideProgress();

        // Calls finish method of SDK trade handler.
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            // Reports completion the same way, without finishing the activity.
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
        }
    }

    /**
     * This method is checking Invalid product.
     *
     * @param productCode Product code.
     * @param productList Support product list.
     * @return true if the amount is in the list.
     */
    private boolean isHaveProduct(String productCode, int[] productList) {
        // productCode is parsed with Float.parseFloat on each iteration, and each int amount is
        // widened to float for the comparison. So "30" and "30.0" both match 30, while "30.5"
        // matches nothing. An empty or non-numeric code makes parseFloat throw
        // NumberFormatException, which is not caught here.
        boolean result = false;
        for (final int amount : productList) {
            if (amount == Float.parseFloat(productCode)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * This method is to lock button.
     */
    private void lockButton() {
        // Checks EGLS platform.
        if (EglsSupport.getInstance().isEglsPay()) {
            // Acts only in Egls pay mode, the same condition unlockButton uses to re-enable the
            // four card buttons.
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    /**
     * Request Google Play billing.
     */
    private void requestGooglePurchase() {
        // Checks trade information.
        if (mTradeInfo != null) {
            // Sends the stored trade data, including the request code set in
            // handleResultFromHelper, to GooglePlayHelper. launchBillingFlow is called only from
            // the onResponse callback of the product query, so billing starts after that reply.
            // The null check guards the field, which initData replaces with a fresh object.
            GooglePlayHelper.getInstance().requestPurchase(this, mTradeInfo.getPurchaseType(),
                    mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(),
                    mTradeInfo.getAmount(), new GooglePlayHelper.OnQuerySkuDetailCallback() {
                        @Override
                        public void onResponse() {
                            GooglePlayHelper.getInstance().launchBillingFlow(EglsPurchaseActivity.this);
                        }
                    });
        }
    }

    /**
     * This method is to change to UI of pay for base.
     *
     * @param visibility One of {@link android.view.View#VISIBLE}, {@link android.view.View#INVISIBLE}, or
     *                   {@link android.view.View#GONE}.
     */
    private void setPayUI4Base(int visibility) {
        // Checks EglsPay.
        if (EglsSupport.getInstance().isEglsPay()) {
            // Base page in Egls pay mode: the title, the amount shown as payUnit plus the raw
            // amount string, and the AliPay and WeChat buttons. Those two buttons follow
            // visibility only when PlatformConfig enables them; otherwise they are GONE.
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));

            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
            tvPayAmount.setVisibility(visibility);

            if (PlatformConfig.isEnableAliPay) {
                ibPayAlipay.setVisibility(visibility);
            } else {
                ibPayAlipay.setVisibility(View.GONE);
            }

            if (PlatformConfig.isEnableWeChatPay) {
                ibPayWeChat.setVisibility(visibility);
            } else {
                ibPayWeChat.setVisibility(View.GONE);
            }

            // The four card buttons are set GONE here whatever visibility is passed; only their
            // images depend on the amount.
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            // Each card type gets one of two images, depending on whether isHaveProduct accepts
            // the amount. For "10", mobile and J-card get ts_09 and ts_06, while unicom and
            // telecom get ts_15 and ts_12.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            // Outside Egls pay mode the whole frame is hidden, regardless of the visibility
            // argument.
            clPayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * This method is to change to UI of pay for card.
     *
     * @param visibility One of {@link android.view.View#VISIBLE}, {@link android.view.View#INVISIBLE}, or
     *                   {@link android.view.View#GONE}.
     */
    private void setPayUI4Card(int visibility) {
        // tvPayMessage and tvPayAmount are shared with the base page, so whichever setPayUI call
        // runs last in changeUI decides their visibility. The title follows stepAction, and a
        // value outside the four card steps leaves the previous title in place.
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        // set title
        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    /**
     * This method is to unlock all buttons.
     */
    private void unlockButton() {
        // Checks EglsPay.
        if (EglsSupport.getInstance().isEglsPay()) {
            // Re-enables the card buttons; it runs just before closeSelf when a payment moves to
            // the in-app browser.
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    /**
     * Hides the outgoing set before showing the incoming one. Both sets share tvPayMessage and
     * tvPayAmount, so showing first and hiding second would leave those shared views GONE. The
     * view argument is not read, and any other pageAction changes nothing.
     */
    @Override
    protected void changeUI(View view) {
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    /**
     * Entity values 0 and 2 fail at once with a generic tip, before request is examined. Otherwise
     * each branch matches request against an Action.Request ordinal. Most branches first require
     * response to equal SUCCESS and pass message to handlePurchaseError if it does not; EC and EB
     * skip that check and read the trade result directly.
     */
    @Override
    protected void handleResultFromHelper(int entity, int request, int response, String message) {
        // Results from helper entities 0 and 2 end with the generic failure tip.
        if (entity == 2 || entity == 0) {
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_5));
            return;
        }
        // Default tip used when a trade payload is empty or malformed.
        String resultTips = getString(R.string.egls_agp_sys_tip_45);

        // Checks request.
        if (request == Action.Request.ALI.ordinal()) {
            // AliPay
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // The AliPay order string from the native layer is handed unchanged to AliPayHelper.
            // onStart is sent before the request, so the handler sees the start before the later
            // finish or error.
            String result = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + result);

            // Checks trade result.
            if (!TextUtils.isEmpty(result)) {
                // Starts AliPay helper.
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }
                AliPayHelper.getInstance().requestPurchase(this, result, new AliPayHelper.OnAliPayResultCallback() {
                    // Only the status "9000" is treated as success. Any other status, including
                    // null, is reported with the status embedded, for example "Ali Pay Result
                    // Error(6001)".
                    @Override
                    public void onPayResult(String resultStatus) {
                        // Checks result status.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Success
                            // Handles finished result, please refer to the document of the Alipay。
                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this,
                                        true);
                            }
                        } else {
                            // Handles error result, please refer to the document of the Alipay。
                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                EglsSupport.getInstance()
                                        .getSDKPurchaseHandler()
                                        .onError(EglsPurchaseActivity.this, true, "Ali Pay Result Error(" + resultStatus + ")", true);
                            }
                        }
                    }
                });
            } else {
                handlePurchaseError(resultTips);
            }
        } else if (request == Action.Request.ALI_WEB.ordinal()) {
            // AliPay(WEB)
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // For web AliPay the payload becomes the URL for EglsBrowserAcitivity. Buttons are
            // unlocked and this activity closes right after the browser starts; startActivity is
            // not called for a result.
            String result = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + result);

            // Checks trade result.
            if (!TextUtils.isEmpty(result)) {
                // Enables WebView activity to get purchase actions.
                Intent intent = new Intent(EglsPurchaseActivity.this, EglsBrowserAcitivity.class);
                intent.putExtra("url", result);
                startActivity(intent);

                // Unlock button.
                unlockButton();
                closeSelf();
            } else {
                handlePurchaseError(resultTips);
            }
        } else if (request == Action.Request.WX.ordinal()) {
            // WeChatPay
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String result = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():wxpay orderInfo = " + result);

            // Checks trade result.
            if (!FormatUtil.isEmpty(result)) {
                try {
                    // The WeChat payload must be a JSON object. partnerid, prepayid, noncestr,
                    // timestamp and sign are each read with an empty default and checked in that
                    // order, so the first missing field logs an error and stops the flow with
                    // resultTips.
                    JSONObject jsonObject = new JSONObject(result);

                    // Gets wxpay's information.
                    String partnerId = jsonObject.optString("partnerid", "");
                    if (FormatUtil.isEmpty(partnerId)) {
                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay partnerId is null");
                        handlePurchaseError(resultTips);
                        return;
                    }

                    String prepayId = jsonObject.optString("prepayid", "");
                    if (FormatUtil.isEmpty(prepayId)) {
                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay prepayId is null");
                        handlePurchaseError(resultTips);
                        return;
                    }

                    String nonceStr = jsonObject.optString("noncestr", "");
                    if (FormatUtil.isEmpty(nonceStr)) {
                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay nonceStr is null");
                        handlePurchaseError(resultTips);
                        return;
                    }

                    String timeStamp = jsonObject.optString("timestamp", "");
                    if (FormatUtil.isEmpty(timeStamp)) {
                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay timeStamp is null");
                        handlePurchaseError(resultTips);
                        return;
                    }

                    String sign = jsonObject.optString("sign", "");
                    if (FormatUtil.isEmpty(sign)) {
                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay sign is null");
                        handlePurchaseError(resultTips);
                        return;
                    }

                    // Starts WeChatPay helper.
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }
                    // The five fields go to WeChatPayHelper. Its callbacks map cancel, error and
                    // success onto the handler's onCancel, onError (with the result code in the
                    // text) and onFinish.
                    WeChatPayHelper.getInstance().requestPurchase(this, partnerId, prepayId, nonceStr, timeStamp,
                            sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                                @Override
                                public void onCancel() {
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsPurchaseActivity.this,
                                                true);
                                    }
                                }

                                @Override
                                public void onError(int resultCode, String message) {
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this,
                                                true, "Wechat Pay Result Error(" + resultCode + ")", true);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this,
                                                true);
                                    }
                                }
                            });
                } catch (JSONException e) {
                    // A payload that is not valid JSON hides progress, reports the generic tip
                    // directly and finishes the activity. The empty-field paths above leave it
                    // open instead.
                    e.printStackTrace();

                    hideProgress();
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance()
                                .getSDKPurchaseHandler()
                                .onError(this, true, getString(R.string.egls_agp_sys_tip_45), true);
                    }
                    closeSelf();
                }
            } else {
                handlePurchaseError(resultTips);
            }
        } else if (request == Action.Request.GOOGLE.ordinal()) {
            // Google Play
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }
            // The native payload becomes the order info, and a new code from getRequestCode is
            // stored before any checks, so both stay set even when a check fails. The product id
            // must be non-empty, the order info must pass FormatUtil.isEGLSOrderId and the code
            // must be positive; any failure reports the generic tip.
            mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
            mTradeInfo.setGooglePlayRequestCode(getRequestCode());

            // Checks product id.
            if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Checks Order ID.
            if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            //Checks trade request code.
            if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Logs Facebook event
            FacebookLogger.getInstance().logInitiatedCheckoutEvent(System.currentTimeMillis() + "", "product", 1, true,
                    Settings.eglsPayCurrency, Double.parseDouble(mTradeInfo.getAmount()));

            // Prepares to request Google Play billing.
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                // onStart follows the Facebook checkout event. That event's value comes from
                // Double.parseDouble on the amount string, so "4.99" logs 4.99 in
                // Settings.eglsPayCurrency.
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }
            // Subscriptions ("subs") need Google sign-in first. Either an auth code or an ID token
            // continues to requestGooglePurchase, while cancel or error ends the trade through
            // GooglePlayHelper with SUBS_SIGNIN_CANCELED or SUBS_SIGNIN_FAILED. Other purchase
            // types, such as the "inapp" default, go straight to the billing request.
            if (mTradeInfo.getPurchaseType().equals("subs")) {
                // Google Play billing(SUBS)
                GoogleSignInHelper.getInstance().requestLogin(this, new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onCancel() {
                        GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null,
                                "SUBS_SIGNIN_CANCELED", true, false);
                    }

                    @Override
                    public void onError(String errorDetail) {
                        GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null,
                                "SUBS_SIGNIN_FAILED", true, false);
                    }

                    @Override
                    public void onGetAuthCode(String email, String account, String authCode) {
                        EglsTester.printDebug("COTINUE_SUBS");
                        requestGooglePurchase();
                    }

                    @Override
                    public void onGetIdToken(String email, String account, String idToken) {
                        EglsTester.printDebug("COTINUE_SUBS");
                        requestGooglePurchase();
                    }
                });
            } else {
                requestGooglePurchase();
            }
        } else if (request == Action.Request.MYCARD.ordinal()) {
            // MyCard
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String result = EglsNative.getTradeResult();
            // Both MyCard routes below need a non-empty payload.
            if (FormatUtil.isEmpty(result)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Flag 1 is the secondary MyCard route that onCreate starts; its payload is a URL
            // opened in EglsBrowserAcitivity and tagged MYCARD_WEB_PAY. Any other flag passes the
            // payload, amount, product id and sandbox setting to MyCardHelper.
            if (mTradeInfo.getFlag() == 1) {
                // Enables WebView activity to get purchase actions.
                Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                intent.putExtra("url", result);
                startActivity(intent);

                // Unlock button.
                unlockButton();
                closeSelf();
            } else {
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }
                MyCardHelper.getInstance().requestPurchase(this, result, mTradeInfo.getAmount(),
                        mTradeInfo.getProductId(), mTradeInfo.isSandBox());
            }
        } else if (request == Action.Request.ONE_STORE.ordinal()) {
            // One Store
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }
            // The One Store request code is stored on mTradeInfo so that onActivityResult can
            // recognise the returning activity by comparing against it.
            mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
            mTradeInfo.setOnestoreRequestCode(getRequestCode());

            // Checks Order ID.
            if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                // Order info is checked before the product id; either one empty gives the generic
                // tip, although the request code is already stored by then.
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Checks product ID.
            if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Prepares to request One Store payment.
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }
            OneStoreHelperV5.getInstance().requestPurchase(this, mTradeInfo.getEglsOrderInfo(),
                    mTradeInfo.getProductName(), mTradeInfo.getProductId(), mTradeInfo.getAmount(),
                    mTradeInfo.getOnestoreRequestCode());
        } else if (request == Action.Request.GASH.ordinal()) {
            // Gash.
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String result = EglsNative.getTradeResult();
            if (!FormatUtil.isEmpty(result)) {
                // The Gash payload is split on a literal pipe, escaped because split takes a
                // regex. At least two parts are needed: the first becomes the order info and the
                // second the request message, and any extra parts are ignored. For "A1|xyz|z" the
                // order is "A1" and the message "xyz".
                String[] data = result.split("\\|");
                if (data.length > 1) {
                    String orderId = data[0];
                    String requestMessage = data[1];
                    mTradeInfo.setEglsOrderInfo(orderId);
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }
                    GashHelper.getInstance().requestPurchase(this, mTradeInfo, requestMessage);
                    // Returning here skips the error report below, which runs on every path that
                    // did not start GashHelper, including an empty payload.
                    return;
                }
            }
            handlePurchaseError(resultTips);
        } else if (request == Action.Request.ADYEN.ordinal()) {
            // Adyen
            // Checks response.
            if (response != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // Gets Adyen's result and get information from it.
            String result = EglsNative.getTradeResult();
            // Adyen uses the same pipe split but URL-decodes the second part as UTF-8 before
            // handing it to AdyenHelper, so "A1|a%3Db" gives the session text "a=b". An encoding
            // failure, or fewer than two parts, ends in resultTips.
            String[] data = result.split("\\|");
            if (data.length > 1) {
                String orderId = data[0];
                String requestMessage = data[1];
                try {
                    mTradeInfo.setEglsOrderInfo(orderId);
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }
                    AdyenHelper.getInstance().handlePaymentSessionResponse(this,
                            URLDecoder.decode(requestMessage, "UTF-8"));
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            handlePurchaseError(resultTips);
        } else if (request == Action.Request.EC.ordinal()) {
            // EC web payment
            String result = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(result)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            try {
                // The EC payload is a JSON object whose "order" field holds a JSON object as a
                // string and whose "callbackURL" field holds the target. A missing order field
                // yields an empty string, which then fails to parse and lands in the JSONException
                // path.
                JSONObject resultObject = new JSONObject(result);
                String order = resultObject.optString("order", "");
                EglsTester.printDebug("order = " + order);
                String action = resultObject.optString("callbackURL", "");
                EglsTester.printDebug("callbackURL = " + action);
                String subUrl = "";

                JSONObject orderObject = new JSONObject(order);
                String merchantTradeNo = orderObject.optString("MerchantTradeNo", "");
                // The order id stored on the trade is MerchantTradeNo; if that key is missing, an
                // empty string is stored.
                mTradeInfo.setEglsOrderInfo(merchantTradeNo);
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                // Builds a GET URL from callbackURL, "?", and each order key with its URL-encoded
                // value followed by "&", then trims the last character. For callbackURL "cb" and
                // order {"A":"1","B":"x y"} the result is "cb?A=1&B=x+y", with pairs in the
                // JSONObject key iteration order. An order with no keys yields "cb", because the
                // trim removes the "?".
                subUrl += action;
                subUrl += "?";
                Iterator<String> it = orderObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    subUrl += key + "=" + URLEncoder.encode(orderObject.get(key).toString(), "UTF-8") + "&";
                }
                subUrl = subUrl.substring(0, subUrl.length() - 1);

                // The browser receives EC_WEB_PAY as clientAction, and this activity unlocks
                // buttons and closes right after, leaving the rest of the payment to the browser.
                Intent intent = new Intent(EglsPurchaseActivity.this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());
                intent.putExtra("url", subUrl);
                startActivity(intent);

                // Unlock button.
                unlockButton();
                closeSelf();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Reached only after a JSON or encoding exception; the error is reported and the
            // activity finished.
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
            closeSelf();
        } else if (request == Action.Request.EB.ordinal()) {
            // EB web payment
            String result = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(result)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            try {
                JSONObject resultObject = new JSONObject(result);
                String order = resultObject.optString("order", "");
                EglsTester.printDebug("order = " + order);
                String action = resultObject.optString("callbackURL", "");
                EglsTester.printDebug("callbackURL = " + action);
                String subUrl = "";

                JSONObject orderObject = new JSONObject(order);
                // Same steps as EC, except the order id key is OrderId and the browser is tagged
                // EB_WEB_PAY.
                String merchantTradeNo = orderObject.optString("OrderId", "");
                mTradeInfo.setEglsOrderInfo(merchantTradeNo);
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                subUrl += action;
                subUrl += "?";
                Iterator<String> it = orderObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    subUrl += key + "=" + URLEncoder.encode(orderObject.get(key).toString(), "UTF-8") + "&";
                }
                subUrl = subUrl.substring(0, subUrl.length() - 1);

                Intent intent = new Intent(EglsPurchaseActivity.this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());
                intent.putExtra("url", subUrl);
                startActivity(intent);

                // Unlock button.
                unlockButton();
                closeSelf();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // After a JSON or encoding exception the error is reported; unlike the EC branch, the
            // activity is not finished here.
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
        } else if (request == Action.Request.CARD.ordinal()) {
            // Card payments end in a non-cancellable dialog showing message, so its button is the
            // only way out. On success the button also finishes the activity; on failure it only
            // dismisses the dialog, leaving the card form open for another try.
            hideProgress();
            if (response == Action.Response.SUCCESS.ordinal()) {
                String dialogTitle = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                final EglsDialog.Builder builder = new EglsDialog.Builder(this);
                builder.setTitle(dialogTitle);
                builder.setMessage(message);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeSelf();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                String dialogTitle = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                final EglsDialog.Builder builder = new EglsDialog.Builder(this);
                builder.setTitle(dialogTitle);
                builder.setMessage(message);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras, since bundle is dereferenced directly. Defaults
        // are empty strings for amount and product data, flag 0, "0" for server and role id, level
        // 0, and purchase type "inapp".
        Bundle bundle = this.getIntent().getExtras();

        mTradeInfo = new TradeInfo();
        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        mTradeInfo.setFlag(bundle.getInt("flag", 0));
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));

        // The new trade object is registered with EglsPayment, and its role values are pushed to
        // EglsNative as strings, with levels converted through + "".
        EglsPayment.getInstance().setTradeInfo(mTradeInfo);

        // Sets variable with native lib.
        EglsNative.setUserSubgame(mTradeInfo.getServerId());
        EglsNative.setUserRoleId(mTradeInfo.getRoleId());
        EglsNative.setUserLevel(mTradeInfo.getRoleLevel() + "");
        EglsNative.setUserVipLevel(mTradeInfo.getVipLevel() + "");

        payUnit = bundle.getString("payUnit");
        // Every purchase starts on the base page.
        pageAction = Action.UI.PAY_BASE.ordinal();
    }

    @Override
    protected void initViews() {
        // Inflates the pay layout and binds each view by id. The close, AliPay, WeChat, four card
        // and submit buttons all route to onClick.
        setContentView(R.layout.egls_agp_pay_layout);

        llPayRoot = (LinearLayout) findViewById(R.id.ll_pay_root);
        clPayFrame = (ConstraintLayout) findViewById(R.id.cl_pay_frame);

        ibPayClose = (ImageButton) findViewById(R.id.ib_pay_close);
        ibPayClose.setOnClickListener(this);

        tvPayTitle = (TextView) findViewById(R.id.tv_pay_title);
        tvPayMessage = (TextView) findViewById(R.id.tv_pay_message);
        tvPayTip = (TextView) findViewById(R.id.tv_pay_tip);
        tvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);

        ibPayAlipay = (ImageButton) findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);

        ibPayWeChat = (ImageButton) findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);

        ibPayMobile = (ImageButton) findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);

        ibPayUnicom = (ImageButton) findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);

        ibPayTelecom = (ImageButton) findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);

        ibPayJcard = (ImageButton) findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);

        etPayNumber = (EditText) findViewById(R.id.et_pay_number);

        etPayPassword = (EditText) findViewById(R.id.et_pay_password);

        btnPaySubmit = (Button) findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);

        tvPayWarning = (TextView) findViewById(R.id.tv_pay_warning);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code: 9999 for MyCard, 1 for Gash, the stored One Store
        // code, and Adyen's checkout code for anything else. For the first three, an inactive
        // channel returns early and an accepted resultCode is forwarded to its helper, which also
        // returns. Any other result reports an error with an empty or coded message and reaches
        // closeSelf.
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999) {
            // MyCard
            if (!EglsSupport.getInstance().isMycardPay()) {
                return;
            }

            // -1 is the value of Activity.RESULT_OK.
            if (resultCode == -1) {
                MyCardHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
                return;
            }
            // Hides progress bar.
            hideProgress();
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "", true);
            }
        } else if (requestCode == 1) {
            // Gash
            if (!EglsSupport.getInstance().isGashPay()) {
                return;
            }

            // Only resultCode 1 is forwarded to Gash; that value equals
            // Activity.RESULT_FIRST_USER, not RESULT_OK.
            if (resultCode == 1) {
                GashHelper.getInstance().onActivityResult(this, requestCode, resultCode, data, mTradeInfo);
                return;
            }
            // Hides progress bar.
            hideProgress();
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "", true);
            }
        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) {
            // One Store
            if (!EglsSupport.getInstance().isOneStorePay()) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                // Gets resource from One Store.
                OneStoreHelperV5.getInstance().onActivityResult(this, requestCode, resultCode, data);
                return;
            }

            // Handles failed result.
            hideProgress();
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance()
                        .getSDKPurchaseHandler()
                        .onError(EglsPurchaseActivity.this, true, "One Store Pay Activity Error(" + resultCode + ")", true);
            }
        } else {
            // Adyen
            if (requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT && EglsSupport.getInstance().isAdyenPay()) {
                AdyenHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
            }
            return;
        }

        // Only the three failure paths above reach this point.
        closeSelf();
    }

    @Override
    public void onClick(View view) {
        // Checks view.
        if (view.equals(ibPayClose)) {
            // The close button goes through onPressCross, so on the card form it steps back to the
            // base page instead of finishing.
            onPressCross(false);
        } else if (view.equals(ibPayAlipay)) {
            // AliPay
            showProgress();
            // AliPay and WeChat show progress and ask EglsPlatformHelper to request an order; the
            // ALI and WX branches of handleResultFromHelper handle the reply.
            EglsPlatformHelper.getInstance().payWithAliPay(this, mTradeInfo);
        } else if (view.equals(ibPayWeChat)) {
            // WeChatPay
            showProgress();
            EglsPlatformHelper.getInstance().payWithWeChat(this, mTradeInfo);
        } else if (view.equals(btnPaySubmit)) {
            // Gets card input number and password.
            String number = etPayNumber.getText().toString();
            // The number is checked before the password, so with both empty only the number tip
            // shows. Either tip goes through handlePurchaseError, which leaves the form open.
            // Valid input is sent with stepAction and the trade data, and the method returns.
            String password = etPayPassword.getText().toString();
            String errorTips = "";

            // Checks number.
            if (FormatUtil.isEmpty(number)) {
                errorTips = getString(R.string.egls_agp_sys_tip_46);
            } else if (FormatUtil.isEmpty(password)) { // Checks password.
                errorTips = getString(R.string.egls_agp_sys_tip_47);
            } else {
                EglsPlatformHelper.getInstance().startPayment(this, stepAction, mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getCpOrderInfo(), number, password);
                return;
            }

            handlePurchaseError(errorTips);
        } else if (view.equals(ibPayMobile)) {
            // Mobile
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                // A card type opens its form only when the amount is in that type's list;
                // otherwise the unsupported-amount tip is reported and the page stays as is. For
                // "300", mobile, unicom and J-card open the form, while telecom refuses.
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.MOBILE_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                String errorTips = getString(R.string.egls_agp_sys_tip_44);
                handlePurchaseError(errorTips);
            }
        } else if (view.equals(ibPayUnicom)) {
            // Unicom
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.UNICOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                String errorTips = getString(R.string.egls_agp_sys_tip_44);
                handlePurchaseError(errorTips);
            }
        } else if (view.equals(ibPayTelecom)) {
            // Telecom
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.TELECOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                String errorTips = getString(R.string.egls_agp_sys_tip_44);
                handlePurchaseError(errorTips);
            }
        } else if (view.equals(ibPayJcard)) {
            // Jcard
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.J_CARD_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                String errorTips = getString(R.string.egls_agp_sys_tip_44);
                handlePurchaseError(errorTips);
            }
        }
    }

    /**
     * This method presents the Activity be created.
     *
     * @param savedInstanceState The content most recently supplied in {@link #onSaveInstanceState(Bundle)}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a native user record the activity just closes. Flag 0 tries Google, MyCard, One
        // Store, Gash and Adyen in that order and starts the first active one; if none is active,
        // the activity stays open. Flags 1, 2 and 3 start the secondary MyCard, EC and EB routes,
        // and any other flag closes. Each started route first makes the root background
        // transparent.
        if (EglsNative.isHaveUserRecord() && mTradeInfo != null) {
            if (mTradeInfo.getFlag() == 0) {
                if (EglsSupport.getInstance().isGooglePay()) {
                    // llPayRoot is assigned only in initViews, so that must have run before this
                    // point.
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithGoogle(this, mTradeInfo);
                } else if (EglsSupport.getInstance().isMycardPay()) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithMyCard(this, mTradeInfo);
                } else if (EglsSupport.getInstance().isOneStorePay()) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithOneStore(this, mTradeInfo);
                } else if (EglsSupport.getInstance().isGashPay()) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithGash(this, mTradeInfo);
                } else if (EglsSupport.getInstance().isAdyenPay()) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithAdyen(this, mTradeInfo);
                }
            } else if (mTradeInfo.getFlag() == 1) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().payWithMyCardSecondary(this, mTradeInfo);
            } else if (mTradeInfo.getFlag() == 2) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().payWithEcPay(this, mTradeInfo);
            } else if (mTradeInfo.getFlag() == 3) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().payWithEbPay(this, mTradeInfo);
            } else {
                closeSelf();
            }
        } else {
            closeSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTradeInfo.getFlag() == 0) {
            EglsSupport.getInstance().isGooglePay();
        }
    }

    /**
     * Back key presses with repeat count 0 are consumed, so a single Back press never finishes the
     * purchase screen. Held-key repeats and other keys reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Press back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Prevent to finish activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * From the card form the close action returns to the base page; from the base page it
     * finishes. isPressKeyCode is not read here.
     */
    @Override
    protected void onPressCross(boolean isPressKeyCode) {
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            pageAction = Action.UI.PAY_BASE.ordinal();
            changeUI(ibPayClose);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }
}
