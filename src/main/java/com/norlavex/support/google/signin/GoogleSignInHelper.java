/*
 * Process-wide singleton that links callers to the sign-in activities. checkState must run before
 * requestLogin, which does nothing unless a client id was found. requestLogin then stores the
 * caller's callback and starts GoogleApiClientActivity. The activities read that callback and the
 * need-logout flag back from the singleton when results arrive, and reset the flag once they act
 * on it.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class GoogleSignInHelper {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each create an
     * instance.
     */
    private static GoogleSignInHelper instance = null;
    /**
     * Null until the first requestLogin that passes isReady, and replaced by each later one, so
     * only the latest caller receives results.
     */
    private GoogleSignInCallback mGoogleSignInCallback;

    private static final int RESULT_INIT_GOOOGLE_SIGNIN_SUCCESS = 0;
    private static final int RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_CLIENT_ID = 1;
    private static final int RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_SERVICES = 3;

    /**
     * False until checkState finds a client id. It is not rechecked later, so a changed client id
     * needs another checkState call.
     */
    private boolean checkState = false;
    /**
     * When true, the next sign-in activity signs out the current Google account before opening the
     * sign-in screen.
     */
    private boolean isNeedLogout = false;

    private GoogleSignInHelper() {
    }

    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    public void checkState(Activity activity) {
        boolean clientIdEmpty = FormatUtil.isEmpty(Settings.googleClientId);
        // 检测无效配置
        if (clientIdEmpty) {
            // 没有Google AppId
            LogUtil.debug("GoogleSignInHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_SIGNIN_WITHOUT_CLIENT_ID);
            checkState = false;
        } else {
            LogUtil.debug("GoogleSignInHelper -> checkState(" + Settings.googleClientId + "):resultCode = " + RESULT_INIT_GOOOGLE_SIGNIN_SUCCESS);
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * The callback is stored before the null check on activity, so a null activity still replaces
     * the callback but launches nothing. When not ready, neither happens and the caller gets no
     * callback at all.
     */
    public void requestLogin(Activity activity, GoogleSignInCallback callback) {
        if (isReady()) {
            EglsTester.printDebug("GoogleSignInHelper -> requestLogin():isNeedLogout = " + isNeedLogout);

            mGoogleSignInCallback = callback;
            if (activity != null) {
                Intent intent = new Intent(activity, GoogleApiClientActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    public void setNeedLogout(boolean needLogout) {
        isNeedLogout = needLogout;
    }

    public boolean isNeedLogout()
    {
        return isNeedLogout;
    }

    public GoogleSignInCallback getGoogleSignInCallback()
    {
        return mGoogleSignInCallback;
    }

    public interface GoogleSignInCallback {
        public void onGetIdToken(String token, String id, String name);
        public void onGetAuthCode(String code, String id, String name);
        public void onError(String errorInfo);
        public void onCancel();
    }
}
