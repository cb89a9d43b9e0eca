/*
 * Routes analytics calls to the TalkingData, AppsFlyer, Adjust and Igaw singleton helpers.
 * initApplication() initializes those four helpers in turn. trackEventCustom() sends each known
 * event name to its own AppsFlyer method. Any other name goes to TalkingData, AppsFlyer and
 * Adjust, with optional JSON parameters. Purchases go to AppsFlyer, Adjust and Igaw, and the
 * readiness checks simply ask the matching helper.
 */
package com.norlavex.support.components;

import android.app.Application;

import com.norlavex.support.adjust.AdjustHelper;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.igaw.IgawHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.utils.FormatUtil;

public class EglsTracker {

    /**
     * The names trackEventCustom compares exactly; each maps to a dedicated AppsFlyer call.
     */
    public static final String EVENT_ONE_SPLASH_IMAGE = "event_one_splash_image";
    public static final String EVENT_ONE_UPDATE_START = "event_one_update_start";
    public static final String EVENT_ONE_UPDATE_COMPLETE = "event_one_update_complete";
    public static final String EVENT_ONE_LOAD_START = "event_one_load_start";
    public static final String EVENT_ONE_LOAD_COMPLETE = "event_one_load_complete";
    public static final String EVENT_ONE_CALL_LOGIN = "event_one_call_login";

    public static final String EVENT_NEW_CHARACTER = "event_new_character";
    public static final String EVENT_TUTORIAL_START = "event_tutorial_start";
    public static final String EVENT_TUTORIAL_COMPLETE = "event_tutorial_complete";
    public static final String EVENT_TERMS_AGREE = "event_terms_agree";
    /**
     * A prefix rather than a full name: callers append a number, as in "event_level_12" or
     * "event_vip_3".
     */
    public static final String EVENT_LEVEL = "event_level_";
    public static final String EVENT_VIP = "event_vip_";
    public static final String EVENT_VISIT_SHOP = "event_visit_shop";
    public static final String EVENT_VISIT_FANSITE = "event_visit_fansite";

    public static void initApplication(Application application) {
        TalkingDataHelper.getInstance().initApplication(application);
        AppsFlyerHelper.getInstance().initApplication(application);
        AdjustHelper.getInstance().initApplication(application);
        IgawHelper.getInstance().initApplication(application);
    }

    /**
     * event must not be null, since the first event.equals call would throw. custom_param is read
     * only in the final branch, so it is ignored for every named event.
     */
    public static void trackEventCustom(String event,String custom_param){

        if(event.equals(EVENT_ONE_SPLASH_IMAGE)){
            AppsFlyerHelper.getInstance().trackEventOneSplashImage();
        }else if(event.equals(EVENT_ONE_UPDATE_START)){
            AppsFlyerHelper.getInstance().trackEventOneUpdateStart();
        }else if(event.equals(EVENT_ONE_UPDATE_COMPLETE)){
            AppsFlyerHelper.getInstance().trackEventOneUpdateComplete();
        }else if(event.equals(EVENT_ONE_LOAD_START)){
            AppsFlyerHelper.getInstance().trackEventOneLoadStart();
        }else if(event.equals(EVENT_ONE_LOAD_COMPLETE)){
            AppsFlyerHelper.getInstance().trackEventOneLoadComplete();
        }else if(event.equals(EVENT_ONE_CALL_LOGIN)){
            AppsFlyerHelper.getInstance().trackEventOneCallLogin();
        }else if(event.equals(EVENT_NEW_CHARACTER)){
            AppsFlyerHelper.getInstance().trackEventNewCharacter();
        }else if(event.equals(EVENT_TUTORIAL_START)){
            AppsFlyerHelper.getInstance().trackEventTutorialStart();
        }else if(event.equals(EVENT_TUTORIAL_COMPLETE)){
            AppsFlyerHelper.getInstance().trackEventTutorialComplete();
        }else if(event.equals(EVENT_TERMS_AGREE)){
            AppsFlyerHelper.getInstance().trackEventTermsAgree();
        }else if(event.matches(EVENT_LEVEL + "\\d+")){
            int level = Integer.parseInt(event.substring(EVENT_LEVEL.length(), event.length()));
            AppsFlyerHelper.getInstance().trackEventLevel(level);
        }else if(event.matches(EVENT_VIP + "\\d+")){
            int level = Integer.parseInt(event.substring(EVENT_VIP.length(), event.length()));
            AppsFlyerHelper.getInstance().trackEventVip(level);
        }else if(event.equals(EVENT_VISIT_SHOP)){
            AppsFlyerHelper.getInstance().trackEventVisitShop();
        }else if(event.equals(EVENT_VISIT_FANSITE)){
            AppsFlyerHelper.getInstance().trackEventVisitFansite();
        }else{
            // Without parameters the helpers get a null map. Otherwise the JSON text is converted
            // separately for TalkingData and for AppsFlyer. Adjust receives only the event name in
            // both cases.
            if(FormatUtil.isEmpty(custom_param)) {
                TalkingDataHelper.getInstance().trackEventCustom(event, null);
                AppsFlyerHelper.getInstance().trackEventCustom(event, null);
                AdjustHelper.getInstance().trackEvent(event);
            } else {
                TalkingDataHelper.getInstance().trackEventCustom(event, FormatUtil.jsonToMap(custom_param));
                AppsFlyerHelper.getInstance().trackEventCustom(event, FormatUtil.jsonToMap(custom_param));
                AdjustHelper.getInstance().trackEvent(event);
            }
        }
    }

    /**
     * Each helper takes a different subset and order: AppsFlyer gets price then product id, Adjust
     * gets price and order id, and only Igaw receives the currency.
     */
    public static void trackEventPurchase(String product_id, String product_price, String currency, String order_id) {
        AppsFlyerHelper.getInstance().trackEventPurchase(product_price, product_id);
        AdjustHelper.getInstance().trackEventPurchase(product_price, order_id);
        IgawHelper.getInstance().trackEventPurchase(product_id, product_price, currency, order_id);
    }

    /**
     * No readiness check is offered for TalkingData.
     */
    public static boolean isAppsFlyerReady() {
        return AppsFlyerHelper.getInstance().isReady();
    }

    public static boolean isAdjustReady(){
        return AdjustHelper.getInstance().isReady();
    }

    public static boolean isIgawReady() {
        return IgawHelper.getInstance().isReady();
    }

}
