/*
 * Wraps the Adjust SDK in a lazily created singleton that application meta-data switches on.
 * initApplication must run first: it reads adjust_enable, the app token, the environment and an
 * in-app purchase event token. When the token is present it starts Adjust and registers lifecycle
 * callbacks that forward activity resume and pause to Adjust. trackEvent and trackEventPurchase
 * send events only when both the enable flag and the ready state set by that call are true;
 * otherwise they log an error or do nothing.
 */
package com.norlavex.support.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class AdjustHelper {

    /**
     * Used only as numbers in log lines, to show which branch initApplication took.
     */
    private static final int RESULT_INIT_ADJUST_SUCCESS = 0;
    private static final int RESULT_INIT_ADJUST_WITHOUT_PARAM = 1;
    private static final int RESULT_INIT_ADJUST_WITHOUT_ENABLE = 2;
    private static final int RESULT_INIT_ADJUST_WITHOUT_APP = 3;

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public final static String ENVIRONMENT_PRODUCTION = "production";

    private static AdjustHelper instance;

    /**
     * isEnable mirrors the adjust_enable meta-data. checkState becomes true only when Adjust is
     * enabled and the app token is non-empty, and nothing here resets it.
     */
    private boolean isEnable = false;
    private boolean checkState = false;

    /**
     * Event token for purchases; it is empty when the meta-data key is absent, and
     * trackEventPurchase refuses to send while it is empty.
     */
    private String iapEventToken = "";

    private AdjustHelper() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdjustHelper getInstance() {
        if (instance == null) {
            instance = new AdjustHelper();
        }

        return instance;
    }

    public void initApplication(Application application) {
        isEnable = AppUtil.getAppMeta(application).getBoolean("adjust_enable", false);
        if (isEnable) {
            String appToken = AppUtil.getAppMeta(application).getString("adjust_app_token", "");
            // Defaults to production; only a value equal to AdjustConfig.ENVIRONMENT_SANDBOX turns
            // on debug logging below.
            String environment = AppUtil.getAppMeta(application).getString("adjust_app_environment", AdjustConfig.ENVIRONMENT_PRODUCTION);
            iapEventToken = AppUtil.getAppMeta(application).getString("adjust_iap_event_token", "");

            if (!FormatUtil.isEmpty(appToken)) {
                checkState = true;
            }

            if (checkState) {
                AdjustConfig config = new AdjustConfig(application, appToken, environment);
                if (environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
                    config.setLogLevel(LogLevel.DEBUG);
                }
                Adjust.onCreate(config);

                // Registered only on success, so Adjust receives resume and pause for every
                // activity in the app from this point on.
                application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

                LogUtil.debug("AdjustHelper -> initApplication(" + RESULT_INIT_ADJUST_SUCCESS + "):appToken = " + appToken);
                LogUtil.debug("AdjustHelper -> initApplication(" + RESULT_INIT_ADJUST_SUCCESS + "):environment = " + environment);
                LogUtil.debug("AdjustHelper -> initApplication(" + RESULT_INIT_ADJUST_SUCCESS + "):iapEventToken = " + iapEventToken);
            } else {
                LogUtil.debug("AdjustHelper -> initApplication(" + RESULT_INIT_ADJUST_WITHOUT_PARAM + ")");
            }
        } else {
            LogUtil.debug("AdjustHelper -> initApplication(" + RESULT_INIT_ADJUST_WITHOUT_ENABLE + ")");
        }
    }

    public void trackEvent(String eventToken) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AdjustHelper -> trackEvent(" + eventToken + ")");
                Adjust.trackEvent(new AdjustEvent(eventToken));
            } else {
                LogUtil.error("AdjustHelper -> trackEvent(" + eventToken + "):not ready");
            }
        }
    }

    /**
     * revenue is a decimal string parsed with Double.valueOf and paired with
     * Settings.eglsPayCurrency, so "4.99" becomes 4.99 in that currency. A non-numeric string
     * throws NumberFormatException to the caller. An empty revenue or an empty iapEventToken logs
     * an error instead.
     */
    public void trackEventPurchase(String revenue, String orderId) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AdjustHelper -> trackEventRevenue(" + revenue + "," + orderId + ")");
                if (!FormatUtil.isEmpty(iapEventToken) && !FormatUtil.isEmpty(revenue)) {
                    AdjustEvent event = new AdjustEvent(iapEventToken);
                    event.setRevenue(Double.valueOf(revenue), Settings.eglsPayCurrency);
                    event.setOrderId(orderId);
                    Adjust.trackEvent(event);
                } else {
                    LogUtil.error("AdjustHelper -> trackEventRevenue():error");
                }
            } else {
                LogUtil.error("AdjustHelper -> trackEventRevenue(" + revenue + "," + orderId + "):not ready");
            }
        }
    }

    /**
     * Reports only whether setup succeeded; the callers here check isEnable separately.
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * Only resume and pause do anything; they keep Adjust's session state in step with the
     * foreground activity.
     */
    private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isEnable) {
                if (isReady()) {
                    LogUtil.debug("AdjustHelper -> onResume()");
                    Adjust.onResume();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (isEnable) {
                if (isReady()) {
                    LogUtil.debug("AdjustHelper -> onPause()");
                    Adjust.onPause();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
