// Stand-in for the LINE SDK 5.x (a service that can't run here): the API client.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * It answers from the sign-in kept on this device; before any sign-in its answers carry no data.
 */
public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult signedIn = LineLoginApi.signedIn;
        if (signedIn == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, signedIn.getLineProfile());
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult signedIn = LineLoginApi.signedIn;
        if (signedIn == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, signedIn.getLineCredential().getAccessToken());
    }
}
