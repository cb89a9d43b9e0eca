// Stand-in for the LINE SDK 5.x (a sign-in service that can't run here): the sign-in entry and its test hooks.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The LINE sign-in screen is the test: userChoice says what the user does and userName who signs
 * in; the same name always gives the same user id. The result is read when the app hands the
 * activity result back.
 */
public final class LineLoginApi {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does on the sign-in screen (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** Test hook: who signs in. */
    public static String userName = "LINE Player";
    /** The sign-in kept on this device, null until one succeeds. */
    public static LineLoginResult signedIn;

    private static int issued;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN").setPackage(context.getPackageName())
                .putExtra("channelId", channelId).putExtra("scopes", String.valueOf(params.scopes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (userChoice == SUCCESS) {
            String userId = "U" + UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            issued++;
            LineCredential credential = new LineCredential(new LineAccessToken("line-token." + userId + "." + issued));
            signedIn = new LineLoginResult(LineApiResponseCode.SUCCESS, credential, new LineProfile(userId, userName), null);
            return signedIn;
        }
        if (userChoice == CANCEL) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("sign-in failed"));
    }
}
