/*
 * Sets up Bugly crash reporting from manifest meta-data and guards user tagging behind the result.
 * initApplication reads the enable switch, app id, debug flag, channel and report delay. Only when
 * the switch is on and the app id is non-empty does it build a UserStrategy, initialise
 * CrashReport and mark the class ready. setUserSceneId and setUserId forward to CrashReport only
 * after that and do nothing otherwise. All state is static and shared across the process.
 */
package com.norlavex.support.tencent;

import android.app.Application;
import android.content.Context;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TencentBugly {

    private static final int RESULT_INIT_BUGLY_SUCCESS = 0;
    private static final int RESULT_INIT_BUGLY_WITHOUT_APPID = 1,
            RESULT_INIT_BUGLY_WITHOUT_SECRET = 2, RESULT_INIT_BUGLY_WITHOUT_ENABLE = 3;

    /**
     * checkState becomes true only in the success branch of initApplication; buglyDebug is also
     * passed to initCrashReport.
     */
    private static boolean checkState = false, buglyDebug = false, isEnable = false;
    private static String buglyAppId = null, buglyChannel = null;
    private static float buglyReportDelay = 0.00f;


    public static boolean isReady() {
        return checkState;
    }


    public static boolean isDebug() {
        return buglyDebug;
    }

    public static void initApplication(Application application) {
        // Overwritten below once the app id is known; for example an empty tencent_bugly_app_id
        // gives 1 and skips initialisation.
        int resultCode = RESULT_INIT_BUGLY_SUCCESS;

        isEnable = AppUtil.getAppMeta(application).getBoolean("tencent_bugly_enable", false);

        if (isEnable) {

            buglyAppId = AppUtil.getAppMeta(application).getString("tencent_bugly_app_id", "");

            buglyDebug = AppUtil.getAppMeta(application).getBoolean("tencent_bugly_debug", false);

            buglyChannel = AppUtil.getAppMeta(application).getString("tencent_bugly_channel", "EXAMPLE");

            // The delay is given in seconds, as a number or as text. A value that is not a number
            // throws NumberFormatException out of this method before Bugly is initialised.
            String reportDelay = AppUtil.findAppMeta(application, "tencent_bugly_report_delay");
            buglyReportDelay = Float.parseFloat(FormatUtil.isEmpty(reportDelay) ? "0.0" : reportDelay);

            // Only the app id decides success; the channel and delay never block initialisation.
            if (FormatUtil.isEmpty(buglyAppId)) {
                resultCode = RESULT_INIT_BUGLY_WITHOUT_APPID;
            } else {
                resultCode = RESULT_INIT_BUGLY_SUCCESS;
            }

            switch (resultCode) {

                case RESULT_INIT_BUGLY_SUCCESS:

                    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application.getApplicationContext());
                    strategy.setAppChannel(buglyChannel);
                    // 上报延迟以秒配置，转换为毫秒
                    if (buglyReportDelay > 0f) {
                        // Seconds become milliseconds, for example "2.5" gives 2500 ms. A zero or
                        // negative delay leaves the delay unset on the strategy.
                        strategy.setAppReportDelay((long) (buglyReportDelay * 1000f));
                    }

                    CrashReport.initCrashReport(application.getApplicationContext(), buglyAppId, buglyDebug, strategy);

                    checkState = true;

                    LogUtil.debug("TencentBugly -> initApplication(" + resultCode + "):" + "buglyAppId = " + buglyAppId);

                    break;
                default:
                    // A missing app id sets the class not ready, so both setters below become
                    // no-ops.
                    checkState = false;

                    LogUtil.debug("TencentBugly -> initApplication(" + resultCode + ")");
                    break;
            }

        } else {

            // The disabled path only logs code 3 and leaves checkState as it was.
            LogUtil.debug("TencentBugly -> initApplication(" + RESULT_INIT_BUGLY_WITHOUT_ENABLE + ")");

        }
    }

    public static void setUserSceneId(Context context, int userSceneId) {

        // Before a successful initApplication this call is silently skipped, and no error is
        // logged.
        if (isReady()) {

            LogUtil.debug("TencentBugly -> setUserSceneId(" + userSceneId + ")");

            CrashReport.setUserSceneTag(context, userSceneId);
        }

    }

    public static void setUserId(Context context, String userId) {

        // As with the scene id, the user id only reaches CrashReport after initialisation
        // succeeded.
        if (isReady()) {

            LogUtil.debug("TencentBugly -> setUserId(" + userId + ")");

            CrashReport.setUserId(context, userId);

        }

    }

}
