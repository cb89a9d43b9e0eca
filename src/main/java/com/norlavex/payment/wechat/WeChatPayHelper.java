/*
 * Starts a WeChat Pay payment through WXPayClient with the order fields the EGLS server prepared
 * and the app id from Settings. It then turns WeChat's single response code into exactly one call
 * on the caller's WeChatPurchaseCallback. The singleton keeps no state between payments.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelpay.WXPayClient;

/**
 * Pays an EGLS order with WeChat Pay: the prepaid order and its signature come from the EGLS server.
 */
public class WeChatPayHelper {
    private static WeChatPayHelper instance;

    private WeChatPayHelper() {
    }

    public static synchronized WeChatPayHelper getInstance() {
        if (instance == null) {
            instance = new WeChatPayHelper();
        }
        return instance;
    }

    public void requestPurchase(Activity activity, String partnerId, String prepayId, String nonceStr,
                                String timeStamp, String sign, final WeChatPurchaseCallback callback) {
        LogUtil.debug("WeChatPayHelper -> requestPurchase():prepayId = " + prepayId);
        // The server's fields are passed through unchanged; only the app id is added here, and it
        // is read from Settings at each call.
        WXPayClient.pay(activity, Settings.wxAppId, partnerId, prepayId, nonceStr, timeStamp, sign,
                new WXPayClient.Callback() {
                    @Override
                    public void onResp(int errCode, String errStr) {
                        LogUtil.debug("WeChatPayHelper -> onResp():errCode = " + errCode);
                        // ERR_OK becomes onSuccess and ERR_USER_CANCEL becomes onCancel; every
                        // other code becomes onError with WeChat's own code and text. The callback
                        // is used without a null check, so a caller has to pass one.
                        if (errCode == WXPayClient.ERR_OK) {
                            callback.onSuccess();
                        } else if (errCode == WXPayClient.ERR_USER_CANCEL) {
                            callback.onCancel();
                        } else {
                            callback.onError(errCode, errStr);
                        }
                    }
                });
    }

    /**
     * The three outcomes of requestPurchase, one of which is called for each WeChat response.
     */
    public interface WeChatPurchaseCallback {
        void onCancel();

        void onError(int resultCode, String message);

        void onSuccess();
    }
}
