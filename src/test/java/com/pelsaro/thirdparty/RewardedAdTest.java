/*
 * Takes GoogleMobileAdsWrapper through a play before any load, a load, a play and a reload,
 * checking isReady, the ad's UUID and the exact order of game events. Loads finish only when the
 * main looper is idled.
 */
package com.pelsaro.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsaro.game.GameEvents;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Test
    public void loadsPlaysAndRewards() {
        Robolectric.buildActivity(AppActivity.class).setup();
        GoogleMobileAdsWrapper.initSDK();
        // Playing with no ad loaded must send PLAY_FAIL, which is first in the expected list.
        GoogleMobileAdsWrapper.playVideoAd();
        shadowOf(Looper.getMainLooper()).idle();

        GoogleMobileAdsWrapper.createAndLoadRewardedAd("ad-unit-1");
        // The load does not finish until the main looper runs, so the ad is not ready yet.
        assertFalse(GoogleMobileAdsWrapper.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GoogleMobileAdsWrapper.isReady());
        String firstUUID = GoogleMobileAdsWrapper.getCurrUUID();
        // 36 is the length of a UUID in its standard hyphenated text form.
        assertEquals(36, firstUUID.length());

        GoogleMobileAdsWrapper.playVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A played ad is used up, so the wrapper is not ready until the next load.
        assertFalse(GoogleMobileAdsWrapper.isReady());
        GoogleMobileAdsWrapper.createAndLoadRewardedAd("ad-unit-1");
        shadowOf(Looper.getMainLooper()).idle();
        // Each load gets a new UUID.
        assertNotEquals(firstUUID, GoogleMobileAdsWrapper.getCurrUUID());

        assertEquals(Arrays.asList("EVT_GOOGLE_REWARD_VIDEO_PLAY_FAIL", "EVT_GOOGLE_REWARD_VIDEO_LOAD_SUCCESS",
                "EVT_GOOGLE_REWARD_VIDEO_START_PLAYING", "EVT_GOOGLE_REWARD_VIDEO_PLAY_SUCCESS",
                "EVT_GOOGLE_REWARD_VIDEO_LOAD_SUCCESS"), GameEvents.sent());
    }
}
