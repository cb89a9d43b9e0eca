/*
 * Runs a Google sign-in through the GoogleSignInClient API and reports the result to the callback
 * held by GoogleSignInHelper. onCreate checks the client id and builds the client. onStart then
 * takes one of three paths: it signs out first when the helper's need-logout flag is set, reuses
 * the last signed-in account without showing any screen, or opens the interactive sign-in screen.
 * The screen's result returns in onActivityResult and is unpacked by handleSignInResult. Every
 * outcome calls the registered callback, if any, and finishes the activity.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClientActivity extends Activity {

    /**
     * Request code used by signIn; onActivityResult handles only results tagged with it.
     */
    private final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("GoogleSignInClientActivity -> onCreate()");
        // With no client id the caller gets onError("wrong params"). The return skips
        // getSignInReady, so mGoogleSignInClient stays null and onStart does nothing while the
        // activity closes.
        if (FormatUtil.isEmpty(Settings.googleClientId)) {
            if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError("wrong params");
            }
            finish();
            return;
        }
        getSignInReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleSignInClient != null) {
            // This activity clears the flag only in handleAccountSuccess, so after a cancel or
            // error it stays set and the next launch signs out again.
            if (GoogleSignInHelper.getInstance().isNeedLogout()) {
                signOut(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        signIn();
                    }
                });
            } else {
                // A cached account is delivered directly with no sign-in screen; the user sees the
                // screen only when none exists.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    handleAccountSuccess(account);
                } else {
                    signIn();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The returned data is turned into an already completed task, which handleSignInResult
            // reads synchronously.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Only the first back event counts. Returning true for every key keeps the default
            // back handling from running, so the activity closes only through handleAccountCancel.
            handleAccountCancel();
        }
        return true;
    }

    /**
     * Prefers a non-empty id token and otherwise sends the server auth code. Resetting the
     * need-logout flag after delivery means the next launch no longer signs out first.
     */
    private void handleAccountSuccess(GoogleSignInAccount account) {
        String authCode = account.getServerAuthCode();
        String idToken = account.getIdToken();
        String uid = account.getId();
        String name = account.getAccount().name;

        // tokens are not written to the log, only whether they are present
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():authCode empty = " + FormatUtil.isEmpty(authCode));
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():idToken empty = " + FormatUtil.isEmpty(idToken));
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():uid = " + uid);
        LogUtil.debug("GoogleSignInClientActivity -> handleAccountSuccess():name = " + name);
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            if (!FormatUtil.isEmpty(idToken)) {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetIdToken(idToken, uid, name);
            } else {
                GoogleSignInHelper.getInstance().getGoogleSignInCallback().onGetAuthCode(authCode, uid, name);
            }
        }
        GoogleSignInHelper.getInstance().setNeedLogout(false);
        finish();
    }

    private void handleAccountCancel() {
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onCancel();
        }
        finish();
    }

    private void handleAccountError(String msg) {
        if (GoogleSignInHelper.getInstance().getGoogleSignInCallback() != null) {
            GoogleSignInHelper.getInstance().getGoogleSignInCallback().onError(msg);
        }
        finish();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException. Every such failure, whatever
            // its status code, goes to onError; no status is mapped to onCancel here, unlike 12501
            // in GoogleApiClientActivity.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccountSuccess(account);
        } catch (ApiException e) {
            e.printStackTrace();
            handleAccountError(e.getMessage());
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut(OnCompleteListener<Void> signOutCompleteListener) {
        // When the client is null the listener never runs and no sign-in follows; onStart calls
        // this only after checking the client.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(signOutCompleteListener);
        }
    }

    private void getSignInReady() {
        // Unlike GoogleApiClientActivity, only a server auth code and the email are requested, not
        // an id token, so handleAccountSuccess usually takes the auth-code branch.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(Settings.googleClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }
}
