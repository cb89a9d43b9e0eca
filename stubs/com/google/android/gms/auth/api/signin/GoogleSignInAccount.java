// Stand-in for Google sign-in (play-services-auth): a signed-in user made from the account name.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id is the same for the same name; the tokens are those the options asked for.
 */
public class GoogleSignInAccount {
    private static int issued;

    private final Account account;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(Account account, GoogleSignInOptions options) {
        this.account = account;
        long bits = UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        this.id = "1" + String.format("%019d", bits & Long.MAX_VALUE);
        issued++;
        this.idToken = options.idTokenClientId == null ? null : "google-id-token." + id + "." + issued;
        this.serverAuthCode = options.authCodeClientId == null ? null : "google-auth-code." + id + "." + issued;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Account getAccount() {
        return account;
    }
}
