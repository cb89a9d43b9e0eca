// Stand-in for the Facebook Graph API's friends list (Facebook's servers can't be reached here): it
// answers a signed-in user whose sign-in was granted user_friends with the friends a test set, none
// by default.
package com.facebook;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriends {

    public static class Friend {
        public final String id;
        public final String name;
        public final String pictureUrl;

        public Friend(String id, String name, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.pictureUrl = pictureUrl;
        }
    }

    private static List<Friend> friends = new ArrayList<Friend>();

    /** For tests: the friends the service answers with. */
    public static void setFriends(List<Friend> list) {
        friends = new ArrayList<Friend>(list);
    }

    public static void request(String accessToken, FacebookCallback<List<Friend>> callback) {
        LoginResult user = LoginManager.getInstance().getCurrentUser();
        if (user == null || !user.token.equals(accessToken)) {
            callback.onError("not signed in");
        } else if (!LoginManager.getInstance().isGranted("user_friends")) {
            callback.onError("user_friends not granted");
        } else {
            callback.onSuccess(new ArrayList<Friend>(friends));
        }
    }
}
