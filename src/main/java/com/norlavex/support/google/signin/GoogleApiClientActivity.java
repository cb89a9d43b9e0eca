/*
 * Runs a Google sign-in through the older GoogleApiClient API and reports the outcome to the
 * callback held by the GoogleSignInHelper singleton. onCreate builds an auto-managed client when a
 * client id is configured. onStart then tries a silent sign-in. Both that result and the one from
 * the interactive sign-in screen, received in onActivityResult, go through handleSignInResult.
 * That method delivers the account's id token or auth code, reports a cancel, or signs out and
 * reopens the interactive screen. Each ending (success, cancel, error) calls the callback if one
 * is set and then finishes the activity, and the helper's need-logout flag forces one sign-out
 * before signing in.
 */
package com.norlavex.support.google.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleApiClientActivity extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startActivityForResult in signIn; onActivityResult ignores results
     * that carry any other code.
     */
    private final int RC_GET_AUTH_CODE = 9003;
    /**
     * Left null when onCreate ends early for a missing client id, which is why onStart and
     * onDestroy check it; signIn and signOut use it without a check.
     */
    private GoogleApiClient mGoogleApiClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("GoogleApiClientActivity -> onCreate()");
        // Without a client id neither a token nor an auth code can be requested, so the caller
        // gets onError("wrong params") and the activity finishes before any client is built.
        if (FormatUtil.isEmpty(Settings.googleClientId)) {
            handleSignInError("wrong params");
        } else {
            getSignInReady();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // isDone is true when the silent result is available at once; otherwise it arrives
            // later through the callback below. Either way it ends in handleSignInResult, and a
            // failed silent attempt is what leads to the interactive screen.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            if (opr.isDone()) {
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection failure of the auto-managed client ends the whole flow as an error carrying
        // the library's message.
        handleSignInError(connectionResult.getErrorMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            // Stopping auto-management and removing the listener detach the client from this
            // destroyed activity, so a later connection failure cannot call back into it.
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GET_AUTH_CODE) {
            // A null result, or a failure with status 12501, leads to handleSignInCancel below;
            // any other failure signs out and opens the sign-in screen again.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is acted on, so key repeats from holding the key are ignored.
        // The method returns true for every key, so no key reaches default handling, and back
        // closes the activity only through handleSignInCancel.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handleSignInCancel();
        }
        return true;
    }

    /**
     * Delivers exactly one credential: the id token when it is non-empty, otherwise the server
     * auth code, which may itself be empty. The activity finishes even when no callback is
     * registered, and the result is then dropped.
     */
    private void handleSignInSuccess(GoogleSignInAccount acct) {
        String authCode = acct.getServerAuthCode();
        String idToken = acct.getIdToken();
        String uid = acct.getId();
        String name = acct.getAccount().name;

        // tokens are not written to the log, only whether they are present
        LogUtil.debug("GoogleApiClientActivity -> handleSignInSuccess():authCode empty = " + FormatUtil.isEmpty(authCode));
        LogUtil.debug("GoogleApiClientActivity -> handleSignInSuccess():idToken empty = " + FormatUtil.isEmpty(idToken));
        LogUtil.debug("GoogleApiClientActivity -> handleSignInSuccess():uid = " + uid);
        LogUtil.debug("GoogleApiClientActivity -> handleSignInSuccess():name = " + name);
        // The callback is read from the singleton at delivery time, so whichever callback the
        // latest requestLogin stored receives this result.
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            if (!FormatUtil.isEmpty(idToken)) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetIdToken(idToken, uid, name);
            } else {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetAuthCode(authCode, uid, name);
            }
        }
        finish();
    }

    private void handleSignInCancel() {
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onCancel();
        }
        finish();
    }

    private void handleSignInError(String msg) {
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError(msg);
        }
        finish();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Clearing the flag before signing out makes the result of the following interactive
        // sign-in take the normal branch below instead of forcing another sign-out. The result
        // passed in is not looked at in this case.
        if (GoogleSignInHelper.getInstance().isNeedLogout()) {
            GoogleSignInHelper.getInstance().setNeedLogout(false);
            signOut(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    signIn();
                }
            });
        } else {
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                handleSignInSuccess(acct);
            } else if (result == null) {
                // No result came back: the sign-in screen was left without an answer.
                handleSignInCancel();
            } else {
                // Status code and message are only logged; the branch below decides on the code
                // alone.
                int statusCode = result.getStatus().getStatusCode();
                String statusString = result.getStatus().getStatusMessage();
                LogUtil.debug("GoogleApiClientActivity -> handleSignInResult():statusCode = " + statusCode);
                LogUtil.debug("GoogleApiClientActivity -> handleSignInResult():statusString = " + statusString);
                // 12501: sign-in cancelled by the user
                if (statusCode == 12501) {
                    handleSignInCancel();
                } else {
                    // Any other failure, such as a silent sign-in with no usable account, clears
                    // the current sign-in and opens the interactive screen, whose result returns
                    // through onActivityResult.
                    signOut(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            signIn();
                        }
                    });
                }
            }
        }
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * The callback runs once sign-out completes; both callers use it to start signIn only after
     * the old account is cleared.
     */
    private void signOut(ResultCallback<Status> callback) {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(callback);
    }

    private void getSignInReady() {
        // Both an id token and a server auth code are requested with the same client id, which
        // lets handleSignInSuccess prefer the token and fall back to the code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Settings.googleClientId)
                .requestServerAuthCode(Settings.googleClientId)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(EglsSupport.getInstance().getApplication())
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
}
