// Stand-in for the Facebook SDK's sign-in (the Facebook app can't run here): a sign-in answers at
// once with what a test set, by default a user made from the app id; logOut forgets the user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;

    private static LoginManager instance;

    private static int answer = SUCCESS;
    private static LoginResult answerUser;
    private static String answerError;

    private LoginResult currentUser;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** For tests: the next sign-ins succeed as this user. */
    public static void answerWith(String token, String id, String name) {
        answer = SUCCESS;
        answerUser = new LoginResult(token, id, name);
    }

    /** For tests: the next sign-ins are cancelled. */
    public static void answerCancel() {
        answer = CANCEL;
    }

    /** For tests: the next sign-ins fail with this message. */
    public static void answerError(String message) {
        answer = ERROR;
        answerError = message;
    }

    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        if (answer == CANCEL) {
            callback.onCancel();
        } else if (answer == ERROR) {
            callback.onError(answerError);
        } else {
            if (currentUser == null) {
                String appId = FacebookSdk.getApplicationId();
                currentUser = answerUser != null ? answerUser : new LoginResult("token-" + appId, "user-" + appId, "Facebook User");
            }
            callback.onSuccess(currentUser);
        }
    }

    public void logOut() {
        currentUser = null;
    }

    public LoginResult getCurrentUser() {
        return currentUser;
    }
}
