package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.LogUtil;

public class CrunchyRollHelper {

    private static CrunchyRollHelper instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CrunchyRollHelper getInstance() {
        if (instance == null) {
            instance = new CrunchyRollHelper();
        }
        return instance;
    }

    private static final int RESULT_INIT_CR_SUCCESS = 0;
    private boolean checkState = false;
    private boolean isNeedLogout = false;
    private static String URL_START = "/passport/crunchyroll";

    private CrunchyRollHelper() {
    }

    /**
     * Marks the helper ready; the result code is fixed at success and is only logged.
     */
    public void checkState(Activity activity) {
        int resultCode = RESULT_INIT_CR_SUCCESS;
        LogUtil.debug("CrunchyRollHelper -> checkState():resultCode = " + resultCode);
        checkState = true;
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Replaced on every requestLogin; CRSignInActivity reads it each time it reports a result.
     */
    private CRSignInCallback mCRSignInCallback;

    public interface CRSignInCallback {
        void onSuccess(String oauthToken, String userID, String sign);

        void onCancel();

        void onError();
    }

    /**
     * serverUrl is a bare host: the scheme is prepended and URL_START appended. A call made before
     * checkState() is dropped without starting anything or calling back.
     */
    public void requestLogin(Activity activity, String serverUrl, CRSignInCallback mCRSignInCallback) {
        if(isReady()) {
            EglsTester.printDebug("CrunchyRollHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
            this.mCRSignInCallback = mCRSignInCallback;
            Intent intent = new Intent(activity, CRSignInActivity.class);
            String url = "https://" + serverUrl + URL_START;
            LogUtil.debug("CrunchyRollHelper -> requestLogin():url = " + url);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    public CRSignInCallback getCRSignInCallback() {
        return mCRSignInCallback;
    }

}
