/*
 * Singleton whose checkState only logs whether the manifest meta-data firebase_enable is true,
 * reading false when the key is missing. It keeps no state and starts nothing, so calling it again
 * only logs again.
 */
package com.norlavex.support.google.firebase;

import android.app.Activity;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * Firebase for the game: ready when the manifest switches it on (meta-data firebase_enable).
 */
public class FirebaseHelper {

    private static FirebaseHelper instance;

    private FirebaseHelper() {
    }

    public static synchronized FirebaseHelper getInstance() {
        if (instance == null) instance = new FirebaseHelper();
        return instance;
    }

    public void checkState(Activity activity) {
        LogUtil.debug("FirebaseHelper -> checkState():ready = " + AppUtil.getAppMeta(activity).getBoolean("firebase_enable", false));
    }
}
