// Stand-in for Google sign-in (play-services-auth): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

    final String idTokenClientId;
    final String authCodeClientId;

    private GoogleSignInOptions(String idTokenClientId, String authCodeClientId) {
        this.idTokenClientId = idTokenClientId;
        this.authCodeClientId = authCodeClientId;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String authCodeClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            authCodeClientId = options.authCodeClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            authCodeClientId = serverClientId;
            return this;
        }

        /** The account's name is its mail here, so there is nothing more to ask for. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, authCodeClientId);
        }
    }
}
