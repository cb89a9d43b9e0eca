// Stand-in for a Google Mobile Ads rewarded ad (an ad service that can't run here): plain, with no
// network and no video. A load succeeds at once; a show opens, rewards the user and closes, each
// through the callbacks; an ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private ServerSideVerificationOptions options;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onRewardedAdFailedToLoad(new LoadAdError("Invalid ad unit id"));
            return;
        }
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError("The ad has not loaded"));
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        Log.d("RewardedAd", "reward for " + adUnitId + " custom data " + (options == null ? null : options.getCustomData()));
        callback.onUserEarnedReward(new RewardItem());
        callback.onRewardedAdClosed();
    }
}
