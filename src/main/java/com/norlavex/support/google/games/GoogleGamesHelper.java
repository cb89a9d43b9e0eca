package com.norlavex.support.google.games;

import android.app.Activity;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * Google Play Games achievements: set up when the manifest names the Games app id
 * (meta-data com.google.android.gms.games.APP_ID). No player signs in to them in this build.
 */
public class GoogleGamesHelper {

    private static GoogleGamesHelper instance;

    private boolean isInitAchievement = false;

    private GoogleGamesHelper() {
    }

    public static synchronized GoogleGamesHelper getInstance() {
        if (instance == null) instance = new GoogleGamesHelper();
        return instance;
    }

    public void checkState(Activity activity) {
        isInitAchievement = !FormatUtil.isEmpty(AppUtil.findAppMeta(activity, "com.google.android.gms.games.APP_ID"));
        LogUtil.debug("GoogleGamesHelper -> checkState():achievement = " + isInitAchievement);
    }

    public boolean isInitAchievement() {
        return isInitAchievement;
    }

    /** No player signs in to the achievements in this build, so there is none to disconnect. */
    public boolean isSignInAchievement() {
        return false;
    }

    public void disconnectAchievement() {
    }
}
