/*
 * Gates TalkingData analytics calls behind switches read from the app's manifest meta-data.
 * initApplication must run first, normally from the Application: it reads the enable flag and,
 * only when enabled and both the app id and channel id are non-empty, starts the SDK and marks the
 * helper ready. setAccount and trackEventCustom then forward to the SDK only when both flags are
 * set. When enabled but not ready they log an error, and when disabled they do nothing.
 */
package com.norlavex.support.talkingdata;

import android.app.Application;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class TalkingDataHelper {

    private static TalkingDataHelper instance = null;

    /**
     * Both start false. If initApplication finds the feature disabled, initState keeps its old
     * value, but the false isEnable already blocks every call.
     */
    private boolean isEnable = false, initState = false;

    private TalkingDataHelper() {
    }

    public static TalkingDataHelper getInstance() {

        if (instance == null) {
            instance = new TalkingDataHelper();
        }

        return instance;
    }

    public void initApplication(Application application) {
        // The meta-data bundle is fetched again for each key; a missing key falls back to false or
        // "".
        isEnable = AppUtil.getAppMeta(application).getBoolean("talkingdata_enable", false);
        if (isEnable) {
            String tdAppId = AppUtil.getAppMeta(application).getString("talkingdata_app_id", "");
            LogUtil.debug("TalkingDataHelper -> initApplication():tdAppId = " + tdAppId);

            String tdChannelId = AppUtil.getAppMeta(application).getString("talkingdata_channel_id", "");
            LogUtil.debug("TalkingDataHelper -> initApplication():tdChannelId = " + tdChannelId);

            // Both ids must be present; with only one set, the SDK is never started and the helper
            // stays not ready.
            if (!FormatUtil.isEmpty(tdAppId) && !FormatUtil.isEmpty(tdChannelId)) {
                initState = true;
                TalkingDataGA.init(application, tdAppId, tdChannelId);
            } else {
                initState = false;
            }
        }
    }

    public boolean isReady() {
        return initState;
    }

    public void setAccount(String accountType, String accountId) {

        if (isEnable) {
            if (isReady()) {

                // The account is registered with the id first; its type is set afterwards from the
                // code string.
                TDGAAccount account = TDGAAccount.setAccount(accountId);

                // accountType must be non-null, since equals is called on it. "0" maps to
                // ANONYMOUS and "1" to "6" map to TYPE1 to TYPE6; any other value, such as "7",
                // leaves the type unset but keeps the registered account.
                if (accountType.equals("0")) {
                    account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                } else if (accountType.equals("1")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE1);
                } else if (accountType.equals("2")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE2);
                } else if (accountType.equals("3")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE3);
                } else if (accountType.equals("4")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE4);
                } else if (accountType.equals("5")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE5);
                } else if (accountType.equals("6")) {
                    account.setAccountType(TDGAAccount.AccountType.TYPE6);
                }

                LogUtil.debug("TalkingDataHelper -> setAccount(" + accountType + "," + accountId + ")");

            } else {
                LogUtil.error("TalkingDataHelper -> setAccount(" + accountType + "," + accountId + "):not ready");
            }

        }

    }

    /**
     * 自定义事件统计
     */
    public void trackEventCustom(String eventId, Map<String, Object> trackParams) {

        if (isEnable) {
            if (isReady()) {

                // A null or empty map sends the event with no parameters. For example, an empty
                // HashMap takes the else branch and calls onEvent(eventId).
                if (trackParams != null && trackParams.size() > 0) {

                    for (Map.Entry<String, Object> entry : trackParams.entrySet()) {
                        LogUtil.debug("TalkingDataHelper -> trackEventCustom(" + eventId + "):" + entry.getKey() + " = "
                                + entry.getValue());
                    }
                    TalkingDataGA.onEvent(eventId, trackParams);

                } else {

                    LogUtil.debug("TalkingDataHelper -> trackEventCustom(" + eventId + ")");
                    TalkingDataGA.onEvent(eventId);

                }

            } else {
                LogUtil.error("TalkingDataHelper -> trackEventCustom(" + eventId + "):not ready");
            }
        }

    }

}
