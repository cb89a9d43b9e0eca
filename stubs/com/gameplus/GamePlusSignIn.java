// Stand-in for the GamePlus sign-in service (its app and servers can't run here): a sign-in with a
// member's mobile number answers at once with a member id made from that number; the member id it
// issued signs in as that member again.
package com.gameplus;

import android.app.Activity;

public class GamePlusSignIn {

    public interface Listener {
        void onSuccess(String memberId);

        void onFailure(String code, String message);
    }

    public static void signIn(Activity activity, String mobileNumber, Listener listener) {
        if (mobileNumber == null || !mobileNumber.matches("(gp)?[0-9]{10,11}")) {
            listener.onFailure("INVALID_NUMBER", "not a member's mobile number");
        } else {
            listener.onSuccess(mobileNumber.startsWith("gp") ? mobileNumber : "gp" + mobileNumber);
        }
    }
}
