/*
 * Package of the callback interface the game implements. Each method reports one SDK outcome, and
 * methods with a status use the 0/1/2 convention.
 */
package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

import java.util.Map;

/** The game's handler of what the SDK has done; status 0 is success, 1 cancel, 2 failure. */
public interface SDKActionHandler {
    void onAdClose();

    void onAdShow();

    void onAdSkip();

    void onAdError();

    void onHandleInit(int init, String errorMsg);

    void onHandleExit(boolean isConfirm);

    void onHandleLogout();

    void onHandleProfile(int status, String errorMsg);

    void onHandleShare(int status, int channelId, String msg);

    void onHandleAgreement(boolean selected);

    void onHandleAppsFlyerData(int status, int type, Map<String, String> data);

    void onHandleChannelBind(int status, String bindChannelType, String bindChannelName, String errorMsg);

    void onHandleTokenFailure();

    /**
     * Besides the status, a login passes the token, game user id, account type and nickname, with
     * errorMsg for the case it did not succeed.
     */
    void onHandleLogin(int status, String token, String gameUserId, String accountType, String nickName, String errorMsg);

    void onHandlePurchase(int status, TradeInfo result, String errorMsg);
}
