// Stand-in for Google sign-in (play-services-auth, a service that can't run here): the sign-in entry and its test hooks.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * The account picker is the test: userChoice says what the user does and userName which account
 * is picked; the same name always gives the same user id.
 */
public final class GoogleSignIn {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does in the account picker (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** Test hook: the account the user picks. */
    public static String userName = "player@example.com";

    static GoogleSignInAccount lastSignedIn;
    private static GoogleSignInOptions pendingOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = answer();
        if (result.isSuccess()) {
            return new Task<>(result.getSignInAccount(), null);
        }
        return new Task<>(null, new ApiException(result.getStatus()));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    static Intent signInIntent(GoogleSignInOptions options) {
        pendingOptions = options;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /** The picker's answer to the last sign-in intent. */
    static GoogleSignInResult answer() {
        if (userChoice == SUCCESS && pendingOptions != null) {
            lastSignedIn = new GoogleSignInAccount(new Account(userName, "com.google"), pendingOptions);
            return new GoogleSignInResult(lastSignedIn, new Status(Status.SUCCESS, null));
        }
        if (userChoice == CANCEL) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        return new GoogleSignInResult(null, new Status(Status.INTERNAL_ERROR, "sign in failed"));
    }
}
