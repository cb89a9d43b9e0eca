// Stand-in for the LINE SDK 5.x (a service that can't run here): the API client.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * It answers from the sign-in kept on this device; before any sign-in its answers carry no data.
 */
public class LineApiClient {

    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult signedIn = LineLoginApi.signedIn;
        if (signedIn == null) {
            return new LineApiResponse<>(null);
        }
        return new LineApiResponse<>(signedIn.getLineProfile());
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult signedIn = LineLoginApi.signedIn;
        if (signedIn == null) {
            return new LineApiResponse<>(null);
        }
        return new LineApiResponse<>(signedIn.getLineCredential().getAccessToken());
    }
}
