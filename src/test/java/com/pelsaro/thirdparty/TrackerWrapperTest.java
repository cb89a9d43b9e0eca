/*
 * Checks that TalkingDataWrapper and AppsFlyerWrapper pass account data and events on, by reading
 * the log text that GameEvents.logged collects under each tag. The JSON account fields must each
 * become a call keyed by the account id. Malformed event JSON must leave no trace, and the device
 * id must be stable across calls.
 */
package com.pelsaro.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsaro.game.GameEvents;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerWrapperTest {

    @Test
    public void talkingDataGetsTheAccountAndEvents() {
        // The expected log maps type 11 to TYPE1 and sex 0 to UNKNOW; the name, level and server
        // pass through as given.
        TalkingDataWrapper.setAccount("u42", "{\"name\":\"Hero\",\"type\":11,\"level\":7,\"sex\":0,\"server\":\"s1\"}");
        TalkingDataWrapper.onEvent("open_chest", "{\"chest\":\"gold\",\"count\":2}");
        // "{oops" is not valid JSON, so this event must not reach the log at all.
        TalkingDataWrapper.onEvent("broken", "{oops");
        String log = GameEvents.logged("TalkingDataGA");
        assertTrue(log, log.contains("u42 setAccountName Hero"));
        assertTrue(log, log.contains("u42 setAccountType TYPE1"));
        assertTrue(log, log.contains("u42 setLevel 7"));
        assertTrue(log, log.contains("u42 setGender UNKNOW"));
        assertTrue(log, log.contains("u42 setGameServer s1"));
        assertTrue(log, log.contains("onEvent open_chest {"));
        // Event parameters are logged as key=value pairs, so JSON is turned into a map.
        assertTrue(log, log.contains("chest=gold"));
        assertTrue(log, !log.contains("broken"));
        assertEquals(TalkingDataWrapper.getDeviceId(), TalkingDataWrapper.getDeviceId());
    }

    @Test
    public void appsFlyerGetsThePurchase() {
        // Unlike the TalkingData test, this one builds the activity before calling AppsFlyer.
        Robolectric.buildActivity(AppActivity.class).setup();
        AppsFlyerWrapper.setCustomerUserId("u42");
        AppsFlyerWrapper.setCurrencyCode("TWD");
        AppsFlyerWrapper.PurchaseEvent("USD", "4.99");
        String log = GameEvents.logged("AppsFlyerLib");
        assertTrue(log, log.contains("trackEvent af_purchase"));
        assertTrue(log, log.contains("af_revenue=4.99"));
        assertTrue(log, log.contains("af_currency=USD"));
        // The purchase carries its own currency USD, while the currency set earlier, TWD, shows
        // only on the user line.
        assertTrue(log, log.contains("user u42 currency TWD"));
    }
}
