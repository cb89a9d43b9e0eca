/*
 * Wraps the AppsFlyer SDK behind one process-wide singleton that is configured from app manifest
 * meta-data and then forwards tracking calls to AppsFlyerLib. initApplication must run first: it
 * sets isEnable and checkState, builds the conversion listener, picks the dev key, starts tracking
 * and restores the "sent once" flags from storage. Every other public method checks isEnable and
 * then isReady() before calling the SDK, so before initialization they do nothing at all.
 * Attribution and conversion results come back asynchronously through the listener, which stores
 * the map, copies media_source into Settings.adFrom and hands the data to the SDK action handler
 * if one is registered.
 */
package com.norlavex.support.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Created lazily by getInstance(), so every caller shares the same flags and stored
     * attribution data.
     */
    private static AppsFlyerHelper instance = null;

    /**
     * Holds the latest non-null install conversion map; each onInstallConversionDataLoaded call
     * replaces it, and it is written and read only inside the listener.
     */
    private Map<String, String> mInstallConversionData = null;

    /**
     * Holds the latest non-null deep link attribution map; each onAppOpenAttribution call replaces
     * it in the same way as the conversion map.
     */
    private Map<String, String> mAppOpenAttributionData = null;

    /**
     * Built once on the first enabled initApplication call and reused afterwards, so a second
     * initialization passes the same listener object to the SDK.
     */
    private AppsFlyerConversionListener mAppsFlyerConversionListener = null;

    /**
     * Passed to the SDK action handler as the data-type argument, so it can tell install
     * conversion data (0) from app-open attribution data (1).
     */
    public static final int TYPE_DATA_CONVERSION = 0;
    public static final int TYPE_DATA_ATTRIBUTION = 1;

    /**
     * Numeric result codes: SUCCESS is passed to the action handler with loaded data, and SUCCESS,
     * WITHOUT_ENABLE and WRONG_AREA are written into the initApplication log lines.
     */
    private final int RESULT_INIT_APPS_FLYER_SUCCESS = 0;
    private final int RESULT_INIT_APPS_FLYER_WITHOUT_PARAM = 1;
    private final int RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE = 2;
    private final int RESULT_INIT_APPS_FLYER_WITHOUT_APP = 3;
    private final int RESULT_INIT_APPS_FLYER_WRONG_AREA = 4;

    /**
     * Literal event names sent to AppsFlyer as they stand, so changing a string changes the event
     * name reported to the service.
     */
    private final String EVENT_NAME_TERMS_AGREE = "event_terms_agree";
    private final String EVENT_NAME_ONE_CALL_LOGIN = "event_one_call_login";
    private final String EVENT_NAME_ONE_SPLASH_IMAGE = "event_one_splash_image";
    private final String EVENT_NAME_ONE_UPDATE_START = "event_one_update_start";
    private final String EVENT_NAME_ONE_UPDATE_COMPLETE = "event_one_update_complete";
    private final String EVENT_NAME_ONE_LOAD_START = "event_one_load_start";
    private final String EVENT_NAME_ONE_LOAD_COMPLETE = "event_one_load_complete";
    private final String EVENT_NAME_TUTORIAL_START = "event_tutorial_start";
    private final String EVENT_NAME_TUTORIAL_COMPLETE = "event_tutorial_complete";
    private final String EVENT_NAME_NEW_CHARACTER = "event_new_character";
    /**
     * These two are prefixes, not full names: trackEventLevel and trackEventVip append the number
     * to them.
     */
    private final String EVENT_NAME_LEVEL = "event_level_";
    private final String EVENT_NAME_VIP = "event_vip_";
    private final String EVENT_NAME_VISIT_SHOP = "event_visit_shop";
    private final String EVENT_NAME_VISIT_FANSITE = "event_visit_fansite";

    /**
     * Defaults for the dev key, chosen by publishment region in initApplication; a manifest
     * "appsflyer_dev_key" entry takes precedence over both.
     */
    private final String APPSFLYER_DEV_KEY_GLOBAL = "YOUR_APPSFLYER_DEV_KEY_GLOBAL";
    private final String APPSFLYER_DEV_KEY_KR = "YOUR_APPSFLYER_DEV_KEY_KR";

    /**
     * Mirrors the manifest "appsflyer_enable" flag; while false, every public tracking method
     * returns without logging or calling the SDK.
     */
    private boolean isEnable = false;

    /**
     * True only when AppsFlyer is enabled and the build is not a CN publishment; isReady() returns
     * this value.
     */
    private boolean checkState = false;

    /**
     * Guards for the "one" events, restored from storage in initApplication and written back after
     * each first send, so each of these events is sent once per stored state and not once per
     * process.
     */
    private boolean isCalledTrackEventOneSplashImage = false;
    private boolean isCalledTrackEventOneUpdateStart = false;
    private boolean isCalledTrackEventOneUpdateComplete = false;
    private boolean isCalledTrackEventOneLoadStart = false;
    private boolean isCalledTrackEventOneLoadComplete = false;
    private boolean isCalledTrackEventOneCallLogin = false;

    /**
     * Dev key actually passed to init and startTracking; stays empty until an enabled, non-CN
     * initApplication call sets it.
     */
    private String customDevKey = "";

    private AppsFlyerHelper() {
    }

    /**
     * The class lock guards only the lazy creation; the instance's fields are read and written
     * elsewhere without locking.
     */
    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    /**
     * 初始化AppsFlyer
     *
     * @param application 应用上下文
     */
    public void initApplication(Application application) {
        // A missing "appsflyer_enable" meta-data entry reads as false, which takes the disabled
        // branch at the end of this method.
        isEnable = AppUtil.getAppMeta(application).getBoolean("appsflyer_enable", false);
        if (isEnable) {
            // CN publishments keep isEnable true but leave checkState false, so later calls reach
            // the "not ready" log branches instead of returning silently.
            if (!EglsSupport.getInstance().isCNPublishment()) {
                // Set before the SDK is configured, so isReady() reports true from here on
                // regardless of when the SDK callbacks arrive.
                checkState = true;

                // 初始化AppsFlyer转换监听器
                if (mAppsFlyerConversionListener == null) {
                    mAppsFlyerConversionListener = new AppsFlyerConversionListener() {
                        /*
                         * 安装转化数据加载成功时调用
                         */
                        @Override
                        public void onInstallConversionDataLoaded(Map<String, String> map) {
                            // A null map is ignored completely: the stored data, Settings.adFrom
                            // and the handler stay untouched.
                            if (map != null) {
                                mInstallConversionData = map;
                                // Logs every key and value, and when the key is "media_source"
                                // copies its value into Settings.adFrom; for example a map
                                // containing media_source=x sets adFrom to x.
                                for (String key : map.keySet()) {
                                    LogUtil.debug("AppsFlyerConversionListener -> onInstallConversionDataLoaded():key = " + key);
                                    LogUtil.debug("AppsFlyerConversionListener -> onInstallConversionDataLoaded():value = " + map.get(key));
                                    if (key.equals("media_source")) {
                                        Settings.adFrom = mInstallConversionData.get(key);
                                    }
                                }
                                // The handler is notified only if one is registered, with result
                                // code 0 and type 0 plus the stored map.
                                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                    EglsSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(
                                            RESULT_INIT_APPS_FLYER_SUCCESS,
                                            TYPE_DATA_CONVERSION,
                                            mInstallConversionData);
                                }
                            }
                        }

                        /**
                         * 获取安装转换数据时出错时调用
                         */
                        @Override
                        public void onInstallConversionFailure(String s) {
                            // The SDK's error string is only logged; the handler gets result code
                            // 2, type 0 and a null map, so handlers must accept null data.
                            LogUtil.debug("AppsFlyerConversionListener -> onInstallConversionFailure():s = " + s);
                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                EglsSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(
                                        2,
                                        TYPE_DATA_CONVERSION,
                                        null);
                            }
                        }

                        /**
                         * 获取深度链接数据成功时调用
                         */
                        @Override
                        public void onAppOpenAttribution(Map<String, String> map) {
                            // Same handling as the install conversion callback, but stores into
                            // the attribution field and reports type 1.
                            if (map != null) {
                                mAppOpenAttributionData = map;
                                for (String key : map.keySet()) {
                                    LogUtil.debug("AppsFlyerConversionListener -> onAppOpenAttribution():key = " + key);
                                    LogUtil.debug("AppsFlyerConversionListener -> onAppOpenAttribution():value = " + map.get(key));
                                    if (key.equals("media_source")) {
                                        Settings.adFrom = mAppOpenAttributionData.get(key);
                                    }
                                }
                                if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                    EglsSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(
                                            RESULT_INIT_APPS_FLYER_SUCCESS,
                                            TYPE_DATA_ATTRIBUTION,
                                            mAppOpenAttributionData);
                                }
                            }
                        }

                        /**
                         * 获取深度链接数据出错时调用
                         */
                        @Override
                        public void onAttributionFailure(String s) {
                            // Mirrors onInstallConversionFailure with type 1: result code 2 and
                            // null data are passed to the handler.
                            LogUtil.debug("AppsFlyerConversionListener -> onAttributionFailure():s = " + s);
                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                EglsSupport.getInstance().getSDKActionHandler().onHandleAppsFlyerData(
                                        2,
                                        TYPE_DATA_ATTRIBUTION,
                                        null);
                            }
                        }
                    };
                }

                /**
                 * 读取默认的AppsFlyer开发者密钥
                 */
                if (EglsSupport.getInstance().isKRPublishment()) {
                    customDevKey = APPSFLYER_DEV_KEY_KR;
                } else {
                    customDevKey = APPSFLYER_DEV_KEY_GLOBAL;
                }
                // The manifest entry overrides the regional default when present; without it the
                // default chosen just above is kept.
                customDevKey = AppUtil.getAppMeta(application).getString("appsflyer_dev_key", customDevKey);

                /**
                 * 启用Debug模式
                 */
                AppsFlyerLib.getInstance().setDebugLog(true);

                /**
                 * 启用IMEI监控
                 */
                AppsFlyerLib.getInstance().setCollectIMEI(true);

                /**
                 * 启用安卓ID监控
                 */
                AppsFlyerLib.getInstance().setCollectAndroidID(true);

                /**
                 * 设置SESSION最小间隔时间
                 */
                AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);

                /**
                 * 设置应用内用户唯一标识
                 */
                AppsFlyerLib.getInstance().setCustomerUserId(AppUtil.getUniqueNumber(application));

                /**
                 * 注册应用内购验证监听器
                 */
                AppsFlyerLib.getInstance().registerValidatorListener(application, new AppsFlyerInAppPurchaseValidatorListener() {
                    /**
                     * 应用内购验证成功时调用
                     */
                    @Override
                    public void onValidateInApp() {
                        // Validation outcomes are only printed as debug output; nothing is passed
                        // back to callers of handleGooglePlayPurchase.
                        EglsTester.printDebug("AppsFlyerInAppPurchaseValidatorListener -> onValidateInApp()");
                    }

                    /**
                     * 应用内购验证失败时调用
                     */
                    @Override
                    public void onValidateInAppFailure(String s) {
                        // The failure text from the SDK is included in the debug print and nothing
                        // else is done with it.
                        EglsTester.printDebug("AppsFlyerInAppPurchaseValidatorListener -> onValidateInAppFailure(" + s + ")");
                    }
                });

                /**
                 * 初始化AppsFlyer
                 */
                AppsFlyerLib.getInstance().init(customDevKey, mAppsFlyerConversionListener, application);

                /**
                 * 启动AppsFlyer
                 */
                AppsFlyerLib.getInstance().startTracking(application, customDevKey);

                // Stored values are strings; Boolean.parseBoolean yields true only for "true"
                // ignoring case, so a missing entry (default "false") or any other text leaves the
                // event unsent.
                isCalledTrackEventOneSplashImage = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneSplashImage", "false"));
                isCalledTrackEventOneUpdateStart = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneUpdateStart", "false"));
                isCalledTrackEventOneUpdateComplete = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneUpdateComplete", "false"));
                isCalledTrackEventOneLoadStart = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneLoadStart", "false"));
                isCalledTrackEventOneLoadComplete = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneLoadComplete", "false"));
                isCalledTrackEventOneCallLogin = Boolean.parseBoolean(FileUtil.getSPString(application, "isCalledTrackEventOneCallLogin", "false"));


                // Logs result code 0 with the chosen dev key once the SDK has been initialized and
                // tracking started.
                LogUtil.debug("AppsFlyerHelper -> initApplication(" + RESULT_INIT_APPS_FLYER_SUCCESS + "):customDevKey = " + customDevKey);
            } else {
                // Wrong-area branch: tracking is never started, and the log carries result code 4.
                checkState = false;
                LogUtil.debug("AppsFlyerHelper -> initApplication(" + RESULT_INIT_APPS_FLYER_WRONG_AREA + ")");
            }
        } else {
            // Disabled branch: checkState is reset and the log carries result code 2; isEnable is
            // already false, so later calls return silently.
            checkState = false;
            LogUtil.debug("AppsFlyerHelper -> initApplication(" + RESULT_INIT_APPS_FLYER_WITHOUT_ENABLE + ")");
        }
    }

    /**
     * Forwards the activity to the SDK's deep link handling; it only logs an error when enabled
     * but not ready.
     */
    public void sendDeepLinkData(Activity activity) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> sendDeepLinkData()");
                AppsFlyerLib.getInstance().sendDeepLinkData(activity);
            } else {
                LogUtil.error("AppsFlyerHelper -> sendDeepLinkData():not ready");
            }
        }
    }

    /**
     * 检查AppsFlyer是否准备好
     *
     * @return true：准备好，false：未准备好
     */
    public boolean isReady() {
        // Reflects only the initialization branch taken, not whether the SDK has delivered any
        // conversion or attribution data.
        return checkState;
    }

    /**
     * Sends a Google Play purchase to AppsFlyer for receipt validation and tracking; unlike most
     * methods it returns without logging when not ready.
     */
    public void handleGooglePlayPurchase(Context context, String orderId, String productId, String price, String signature, String originalJson) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> handleGooglePlayPurchase(" + orderId + "," + productId + "," + price + "," + signature + "," + originalJson + ")");
                // Extra parameters sent with the validation request: the order ID under
                // "developPayLoad" and the product ID under "sku".
                Map<String, String> tMap = new HashMap<>();
                tMap.put("developPayLoad", orderId);
                tMap.put("sku", productId);
                // Uses the application context, with the public key and currency read from
                // Settings at call time; the result arrives through the validator listener
                // registered in initApplication.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context.getApplicationContext(), Settings.googlePublicKey, signature, originalJson, price, Settings.eglsPayCurrency, tMap);
            }
        }
    }

    /**
     * 发送推送通知数据
     *
     * @param activity 类型继承自Activity的任意实例对象
     */
    public void sendPushNotificationData(Activity activity) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> sendPushNotificationData()");
                AppsFlyerLib.getInstance().sendPushNotificationData(activity);
            } else {
                LogUtil.error("AppsFlyerHelper -> sendPushNotificationData():not ready");
            }
        }
    }

    /**
     * Replaces the customer user ID that initApplication set from AppUtil.getUniqueNumber with the
     * given value.
     */
    public void setCustomerUserId(String customerUserId) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> setCustomerUserId(" + customerUserId + ")");
                AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
            } else {
                LogUtil.error("AppsFlyerHelper -> setCustomerUserId(" + customerUserId + "):not ready");
            }
        }
    }

    /**
     * Sends the splash image event at most once across launches, using the flag restored in
     * initApplication.
     */
    public void trackEventOneSplashImage() {
        if (isEnable) {
            if (isReady()) {
                // First call with the flag false: the event is sent, the flag becomes true and
                // "true" is stored; later calls, including after a restart, skip the send.
                if (!isCalledTrackEventOneSplashImage) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneSplashImage()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_SPLASH_IMAGE, null);
                    // The in-memory flag is set before storing, so a repeat call in this process
                    // skips the send even if the stored value is not read back.
                    isCalledTrackEventOneSplashImage = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneSplashImage", "" + isCalledTrackEventOneSplashImage);
                } else {
                    LogUtil.error("AppsFlyerHelper -> trackEventOneSplashImage():not ready");
                }
            }
        }
    }

    /**
     * Has no once-only guard: every call while ready sends a new tutorial start event.
     */
    public void trackEventTutorialStart() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventTutorialStart()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_TUTORIAL_START, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventTutorialStart():not ready");
            }
        }
    }

    /**
     * Sent on every call while ready, like the tutorial start event.
     */
    public void trackEventTutorialComplete() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventTutorialComplete()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_TUTORIAL_COMPLETE, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventTutorialComplete():not ready");
            }
        }
    }

    /**
     * Sent on every call while ready, with no event values.
     */
    public void trackEventNewCharacter() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventNewCharacter()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_NEW_CHARACTER, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventNewCharacter():not ready");
            }
        }
    }

    /**
     * Once-only like the splash event: sent while the stored flag is false, then the flag is set
     * and persisted under "isCalledTrackEventOneUpdateStart".
     */
    public void trackEventOneUpdateStart() {
        if (isEnable) {
            if (isReady()) {
                if (!isCalledTrackEventOneUpdateStart) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneUpdateStart()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_UPDATE_START, null);
                    isCalledTrackEventOneUpdateStart = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneUpdateStart", "" + isCalledTrackEventOneUpdateStart);
                }
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventOneUpdateStart():not ready");
            }
        }
    }

    /**
     * Once-only event guarded by isCalledTrackEventOneUpdateComplete, set in memory and persisted
     * after the first send.
     */
    public void trackEventOneUpdateComplete() {
        if (isEnable) {
            if (isReady()) {
                if (!isCalledTrackEventOneUpdateComplete) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneUpdateComplete()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_UPDATE_COMPLETE, null);
                    isCalledTrackEventOneUpdateComplete = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneUpdateComplete", "" + isCalledTrackEventOneUpdateComplete);
                }
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventOneUpdateComplete():not ready");
            }
        }
    }

    /**
     * Once-only event guarded by isCalledTrackEventOneLoadStart, persisted under the key of the
     * same name.
     */
    public void trackEventOneLoadStart() {
        if (isEnable) {
            if (isReady()) {
                if (!isCalledTrackEventOneLoadStart) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneLoadStart()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_LOAD_START, null);
                    isCalledTrackEventOneLoadStart = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneLoadStart", "" + isCalledTrackEventOneLoadStart);
                }
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventOneLoadStart():not ready");
            }
        }
    }

    /**
     * Once-only event guarded by isCalledTrackEventOneLoadComplete, persisted under the key of the
     * same name.
     */
    public void trackEventOneLoadComplete() {
        if (isEnable) {
            if (isReady()) {
                if (!isCalledTrackEventOneLoadComplete) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneLoadComplete()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_LOAD_COMPLETE, null);
                    isCalledTrackEventOneLoadComplete = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneLoadComplete", "" + isCalledTrackEventOneLoadComplete);
                }
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventOneLoadComplete():not ready");
            }
        }
    }

    /**
     * Once-only event guarded by isCalledTrackEventOneCallLogin; once it is set, later calls while
     * ready do nothing and log nothing.
     */
    public void trackEventOneCallLogin() {
        if (isEnable) {
            if (isReady()) {
                if (!isCalledTrackEventOneCallLogin) {
                    LogUtil.debug("AppsFlyerHelper -> trackEventOneCallLogin()");

                    AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_ONE_CALL_LOGIN, null);
                    isCalledTrackEventOneCallLogin = true;
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isCalledTrackEventOneCallLogin", "" + isCalledTrackEventOneCallLogin);
                }
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventOneCallLogin():not ready");
            }
        }
    }

    /**
     * Reports a purchase with the SDK's standard purchase event type, separate from receipt
     * validation in handleGooglePlayPurchase.
     */
    public void trackEventPurchase(String revenue, String productId) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventPurchase(" + revenue + "," + productId + ")");
                Map<String, Object> tMap = new HashMap<>();

                // Revenue goes in as the caller's string unchanged, with the currency from
                // Settings and content type "iap".
                tMap.put(AFInAppEventParameterName.REVENUE, revenue);
                tMap.put(AFInAppEventParameterName.CURRENCY, Settings.eglsPayCurrency);
                tMap.put(AFInAppEventParameterName.CONTENT_TYPE, "iap");
                tMap.put(AFInAppEventParameterName.CONTENT_ID, productId);

                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), AFInAppEventType.PURCHASE, tMap);
            } else {
                LogUtil.debug("AppsFlyerHelper -> trackEventPurchase(" + revenue + "," + productId + "):not ready");
            }
        }
    }

    /**
     * Sent on every call while ready; there is no once-only guard for terms agreement.
     */
    public void trackEventTermsAgree() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventTermsAgree()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_TERMS_AGREE, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventTermsAgree():not ready");
            }
        }
    }

    /**
     * Builds the event name by appending the level, so level 5 becomes "event_level_5" and every
     * level reports as a separate event name.
     */
    public void trackEventLevel(int level) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventLevel(" + level + ")");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_LEVEL + level, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventLevel(" + level + "):not ready");
            }
        }
    }

    /**
     * Same scheme as trackEventLevel: VIP level 3 becomes "event_vip_3".
     */
    public void trackEventVip(int vipLevel) {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventVip(" + vipLevel + ")");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_VIP + vipLevel, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventVip(" + vipLevel + "):not ready");
            }
        }
    }

    /**
     * Sent on every call while ready, with no event values.
     */
    public void trackEventVisitShop() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventVisitShop()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_VISIT_SHOP, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventVisitShop():not ready");
            }
        }
    }

    /**
     * Sent on every call while ready, with no event values.
     */
    public void trackEventVisitFansite() {
        if (isEnable) {
            if (isReady()) {
                LogUtil.debug("AppsFlyerHelper -> trackEventVisitFansite()");
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), EVENT_NAME_VISIT_FANSITE, null);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventVisitFansite():not ready");
            }
        }
    }

    /**
     * Sends an arbitrary event name with caller-supplied values; the name is not checked here.
     */
    public void trackEventCustom(String customEventName, Map<String, Object> eventValues) {
        if (isEnable) {
            if (isReady()) {
                // Logs one line per entry when values exist, and only the event name when the map
                // is null or empty.
                if (eventValues != null && eventValues.size() > 0) {
                    for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                        LogUtil.debug("AppsFlyerHelper -> trackEventCustom(" + customEventName + "):" + entry.getKey() + " = " + entry.getValue());
                    }
                } else {
                    LogUtil.debug("AppsFlyerHelper -> trackEventCustom(" + customEventName + ")");
                }
                // The map is passed to the SDK as given, null included.
                AppsFlyerLib.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), customEventName, eventValues);
            } else {
                LogUtil.error("AppsFlyerHelper -> trackEventCustom(" + customEventName + "):not ready");
            }
        }
    }

}
