/*
 * Checks how EglsTracker passes custom events and purchases on to AppsFlyer, Adjust and
 * TalkingData. GameEvents.logged returns the calls each of those libraries received as text, and
 * the tests search it. Setup initialises EglsSupport for the application and sets the pay currency
 * before the tracker's own initApplication. The tests cover which library gets which event, that a
 * one-call event fires only once even after a new init, and that publishment area 1 keeps
 * AppsFlyer out.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norlavex.support.base.Settings;
import com.pelsaro.game.GameEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EglsTrackerTest {

    private Application app;

    @Before
    public void startSupport() {
        app = RuntimeEnvironment.getApplication();
        EglsSupport.getInstance().initApplication(app, 0, "", "", 100);
        // A static setting, set before each test.
        Settings.eglsPayCurrency = "USD";
    }

    @Test
    public void eventsAndPurchaseReachAppsFlyerAdjustAndTalkingData() {
        EglsTracker.initApplication(app);

        EglsTracker.trackEventCustom(EglsTracker.EVENT_TUTORIAL_START, "");
        // An empty JSON string reaches AppsFlyer as null event values.
        EglsTracker.trackEventCustom("event_level_12", "");
        // A JSON object reaches the libraries as a map, logged in key=value form.
        EglsTracker.trackEventCustom("open_chest", "{\"chest\":\"gold\",\"count\":2}");
        EglsTracker.trackEventPurchase("gem_pack_1", "4.99", "USD", "order-77");

        String appsFlyer = GameEvents.logged("AppsFlyerLib");
        assertTrue(appsFlyer, appsFlyer.contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(appsFlyer, appsFlyer.contains("trackEvent event_tutorial_start null"));
        assertTrue(appsFlyer, appsFlyer.contains("trackEvent event_level_12 null"));
        assertTrue(appsFlyer, appsFlyer.contains("trackEvent open_chest {"));
        assertTrue(appsFlyer, appsFlyer.contains("chest=gold"));
        assertTrue(appsFlyer, appsFlyer.contains("trackEvent af_purchase {"));
        assertTrue(appsFlyer, appsFlyer.contains("af_revenue=4.99"));
        assertTrue(appsFlyer, appsFlyer.contains("af_content_id=gem_pack_1"));
        assertTrue(appsFlyer, appsFlyer.contains("af_currency=USD"));

        String talkingData = GameEvents.logged("TalkingDataGA");
        assertTrue(talkingData, talkingData.contains("init YOUR_TALKINGDATA_APP_ID GooglePlay"));
        assertTrue(talkingData, talkingData.contains("onEvent open_chest {"));
        assertTrue(talkingData, talkingData.contains("count=2"));
        // TalkingData gets the custom event but not the tutorial event.
        assertFalse(talkingData, talkingData.contains("event_tutorial_start"));

        String adjust = GameEvents.logged("Adjust");
        assertTrue(adjust, adjust.contains("onCreate YOUR_ADJUST_APP_TOKEN sandbox"));
        assertTrue(adjust, adjust.contains("trackEvent open_chest revenue null"));
        // The purchase reaches Adjust under its IAP event token, with revenue, currency and order
        // id; the level event never does.
        assertTrue(adjust, adjust.contains("trackEvent YOUR_ADJUST_IAP_EVENT_TOKEN revenue 4.99 USD orderId order-77"));
        assertFalse(adjust, adjust.contains("event_level_12"));
    }

    @Test
    public void onceEventsFireOncePerInstallAcrossRestarts() {
        EglsTracker.initApplication(app);
        EglsTracker.trackEventCustom(EglsTracker.EVENT_ONE_CALL_LOGIN, null);
        EglsTracker.trackEventCustom(EglsTracker.EVENT_ONE_CALL_LOGIN, null);
        // Initialising again does not reset the record of the one-call login, which is logged only
        // once in all.
        EglsTracker.initApplication(app);
        EglsTracker.trackEventCustom(EglsTracker.EVENT_ONE_CALL_LOGIN, null);
        EglsTracker.trackEventCustom(EglsTracker.EVENT_TERMS_AGREE, null);
        // The terms event is logged both times it is tracked, unlike the one-call login.
        EglsTracker.trackEventCustom(EglsTracker.EVENT_TERMS_AGREE, null);

        String appsFlyer = GameEvents.logged("AppsFlyerLib");
        assertEquals(appsFlyer, 1, count(appsFlyer, "trackEvent event_one_call_login "));
        assertEquals(appsFlyer, 2, count(appsFlyer, "trackEvent event_terms_agree "));
    }

    @Test
    public void aCnPublishmentLeavesAppsFlyerOutButTracksTheRest() {
        int area = Settings.eglsPublishmentArea;
        // The static area is restored in finally, so a failing call cannot leave area 1 set for
        // later tests.
        Settings.eglsPublishmentArea = 1;
        try {
            EglsTracker.initApplication(app);
            EglsTracker.trackEventCustom("open_chest", "{\"chest\":\"gold\"}");
            EglsTracker.trackEventPurchase("gem_pack_1", "4.99", "USD", "order-78");
        } finally {
            Settings.eglsPublishmentArea = area;
        }

        // With area 1, AppsFlyer is not ready and gets none of the events, while TalkingData and
        // Adjust still do.
        assertFalse(EglsTracker.isAppsFlyerReady());
        String appsFlyer = GameEvents.logged("AppsFlyerLib");
        assertFalse(appsFlyer, appsFlyer.contains("open_chest"));
        assertFalse(appsFlyer, appsFlyer.contains("af_purchase"));
        assertTrue(GameEvents.logged("TalkingDataGA").contains("onEvent open_chest {chest=gold}"));
        assertTrue(GameEvents.logged("Adjust").contains("orderId order-78"));
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character past each match, so overlapping matches count too; for
        // example, "aa" occurs twice in "aaa".
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
