// Stand-in for Google Play services (common, which can't run here): the API client.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/**
 * It is connected as soon as it is built, so its connection never fails and there is nothing to
 * manage or stop; it keeps the sign-in options it was given.
 */
public class GoogleApiClient {
    private final GoogleSignInOptions signInOptions;

    private GoogleApiClient(Builder builder) {
        signInOptions = builder.signInOptions;
    }

    /** The stand-in's own way for the sign-in API to read the options this client was built with. */
    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            if (options instanceof GoogleSignInOptions) {
                signInOptions = (GoogleSignInOptions) options;
            }
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
