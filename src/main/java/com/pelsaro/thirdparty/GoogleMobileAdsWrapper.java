/*
 * Bridges Google Mobile Ads rewarded video to the game and reports each load and play outcome as a
 * GameEvent string. Static entry points forward to a lazily created singleton, and most SDK calls
 * are posted to the activity's handler rather than run on the caller's thread. The expected order
 * is initSDK, then createAndLoadRewardedAd, then isReady or the load event, then playVideoAd. Each
 * load generates a fresh UUID that is attached as server-side verification custom data and can be
 * read back through getCurrUUID.
 */
package com.pelsaro.thirdparty;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.pelsaro.game.GameEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

public class GoogleMobileAdsWrapper {

    /**
     * Set false when a load starts, when loading fails and when an ad opens, and true only on a
     * successful load; isReady returns it.
     */
    private static boolean videoReady = false;
    static private GoogleMobileAdsWrapper sharedInstance;

    public static GoogleMobileAdsWrapper sharedInstance() {
        // Created on first use by any static entry point.
        if (sharedInstance == null)
            sharedInstance = new GoogleMobileAdsWrapper();
        return sharedInstance;
    }

    public static void initSDK() {
        // The SDK is initialised in a posted task, so initSDK returns before initialisation runs.
        AppActivity.activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sharedInstance().init();
            }
        });
    }

    public static void playVideoAd() {
        sharedInstance().doPlayVideoAd();
    }

    public static boolean isReady() {
        return sharedInstance().isAdReady();
    }

    public static void createAndLoadRewardedAd(String adId) {
        sharedInstance().loadRewardedVideoAd(adId);
    }

    public static String getCurrUUID() {
        return sharedInstance().getCurrUUID1();
    }

    private Timer timer = null;
    private TimerTask task = null;

    /**
     * Records whether onUserEarnedReward fired during the current showing; onRewardedAdClosed uses
     * it to tell a finished view from an abandoned one.
     */
    private boolean isRewarded = false;
    private String _appId = "";
    private String _adId = "";

    public void init() {
        MobileAds.initialize(AppActivity.activity);
    }

    private RewardedAd rewardedAd;
    private String _currUUID = "";

    private void loadRewardedVideoAd(String adId) {
        // Cleared at once so isReady reports false until the new ad's load callback runs.
        videoReady = false;
        // The ad object is replaced on the caller's thread, while the load itself happens in the
        // posted task below.
        rewardedAd = new RewardedAd(AppActivity.activity, adId);

        AppActivity.activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        Log.d("TAG", " Ad successfully loaded.");
                        videoReady = true;
                        GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_LOAD_SUCCESS");
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                        // Ad failed to load.
                        Log.d("TAG", " Ad failed to load.");
                        videoReady = false;
                        GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_LOAD_FAIL");
                    }
                };

                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

                // Until this posted task runs, getCurrUUID still returns the previous id, or the
                // empty string before the first load.
                _currUUID = UUID.randomUUID().toString();

                ServerSideVerificationOptions options =
                        new ServerSideVerificationOptions.Builder()
                                .setCustomData(_currUUID)
                                .build();

                rewardedAd.setServerSideVerificationOptions(options);
            }
        });
    }


    private void doPlayVideoAd() {
        // Reset before posting so that a reward from an earlier showing can't count for this one.
        isRewarded = false;
        AppActivity.activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Cleared when the ad opens, so the ad that was shown isn't reported
                            // ready again.
                            videoReady = false;
                            // Ad opened.
                            Log.d("TAG", "Ad opened");
                            GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_START_PLAYING");
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            Log.d("TAG", "Ad closed");
                            // Closing without a reward flag set by onUserEarnedReward counts as a
                            // failed play; a rewarded play already sent its success event.
                            if (!GoogleMobileAdsWrapper.sharedInstance().isPlayComplete()) {
                                GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_PLAY_FAIL");
                            }

                        }

                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // User earned reward.
                            Log.d("TAG", "User earned reward.");
                            GoogleMobileAdsWrapper.sharedInstance().setPlayComplete(true);
                            GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_PLAY_SUCCESS");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display.
                            Log.d("TAG", "Ad failed to display.");
                            GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_PLAY_FAIL");
                        }
                    };
                    rewardedAd.show(AppActivity.activity, adCallback);
                } else {
                    // Playing before a load has succeeded reports failure straight away instead of
                    // showing anything.
                    GameEvent.send("EVT_GOOGLE_REWARD_VIDEO_PLAY_FAIL");
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                }
            }
        });
    }

    private void setPlayComplete(boolean isComplete) {
        isRewarded = isComplete;
    }

    private boolean isPlayComplete() {
        return isRewarded;
    }

    private boolean isAdReady() {
        return videoReady;
    }

    private String getCurrUUID1() {
        return _currUUID;
    }
}
