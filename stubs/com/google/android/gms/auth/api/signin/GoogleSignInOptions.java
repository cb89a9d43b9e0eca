// Stand-in for Google sign-in (play-services-auth): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    final String idTokenClientId;
    final String authCodeClientId;
    final boolean email;

    private GoogleSignInOptions(String idTokenClientId, String authCodeClientId, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.authCodeClientId = authCodeClientId;
        this.email = email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String authCodeClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            authCodeClientId = options.authCodeClientId;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            authCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, authCodeClientId, email);
        }
    }
}
