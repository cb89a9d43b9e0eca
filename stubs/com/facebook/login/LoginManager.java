// Stand-in for the Facebook SDK's sign-in (the Facebook app can't run here): a sign-in answers at
// once with the user a test set, by default a user made from the app id; logOut forgets the user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private static LoginResult answerUser;

    private LoginResult currentUser;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** For tests: the next sign-ins succeed as this user. */
    public static void answerWith(String token, String id, String name) {
        answerUser = new LoginResult(token, id, name);
    }

    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        if (currentUser == null) {
            String appId = FacebookSdk.getApplicationId();
            currentUser = answerUser != null ? answerUser : new LoginResult("token-" + appId, "user-" + appId, "Facebook User");
        }
        callback.onSuccess(currentUser);
    }

    public void logOut() {
        currentUser = null;
    }

    public LoginResult getCurrentUser() {
        return currentUser;
    }
}
