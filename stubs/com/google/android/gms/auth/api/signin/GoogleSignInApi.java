// Stand-in for Google sign-in (play-services-auth): the GoogleApiClient way in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * A silent sign-in finds the account signed in before; the interactive one answers as
 * GoogleSignIn.userChoice says.
 */
public class GoogleSignInApi {

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.lastSignedIn;
        if (account != null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(account, new Status(Status.SUCCESS, null)));
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED, "sign in required")));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent(client.getSignInOptions());
    }

    /** Null when no result intent came back, as the service gives it. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return data == null ? null : GoogleSignIn.answer();
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.lastSignedIn = null;
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
