/*
 * Wraps GamePlusSignIn behind a lazily created singleton. checkState only sets a flag. Until it
 * has run, requestLogin answers at once with code NOT_READY. After that, requestLogin hands the
 * uid to GamePlusSignIn.signIn and relays the listener's outcome to the caller's callback.
 */
package com.norlavex.support.gameplus;

import android.app.Activity;

import com.gameplus.GamePlusSignIn;
import com.norlavex.support.utils.LogUtil;

/**
 * GamePlus sign-in: a member signs in with the mobile number the member registered there.
 */
public class GamePlusHelper {

    public interface GamePlusSignInCallback {
        void onError(String code, String message);

        void onSuccess(String uid);
    }

    private static GamePlusHelper instance;

    /**
     * Set by checkState and never cleared. The activity passed to checkState is not used.
     */
    private boolean checkState = false;

    private GamePlusHelper() {
    }

    public static synchronized GamePlusHelper getInstance() {
        if (instance == null) instance = new GamePlusHelper();
        return instance;
    }

    public void checkState(Activity activity) {
        checkState = true;
        LogUtil.debug("GamePlusHelper -> checkState():ready");
    }

    public void requestLogin(Activity activity, String uid, final GamePlusSignInCallback callback) {
        if (!checkState) {
            callback.onError("NOT_READY", "GamePlus is not ready");
            return;
        }
        // The callback is final so the anonymous listener can call it whenever sign-in finishes.
        GamePlusSignIn.signIn(activity, uid, new GamePlusSignIn.Listener() {
            @Override
            public void onSuccess(String memberId) {
                callback.onSuccess(memberId);
            }

            @Override
            public void onFailure(String code, String message) {
                // Failures are logged, then passed on with the same code and message. A success
                // passes the member id through unchanged.
                LogUtil.error("GamePlusHelper -> requestLogin():" + code + "," + message);
                callback.onError(code, message);
            }
        });
    }
}
