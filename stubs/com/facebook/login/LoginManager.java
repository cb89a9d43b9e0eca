// Stand-in for the Facebook SDK's sign-in (the Facebook app can't run here): a sign-in answers at
// once with the user a test set, by default a user made from the app id, granting the permissions
// asked for, or with the cancel or error a test set for it; logOut forgets the user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;

    private static LoginResult answerUser;
    private static boolean answerCancel;
    private static String answerError;

    private LoginResult currentUser;
    private Set<String> grantedPermissions = new HashSet<String>();

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** For tests: the next sign-ins succeed as this user. */
    public static void answerWith(String token, String id, String name) {
        answerUser = new LoginResult(token, id, name);
    }

    /** For tests: the next sign-in is cancelled by the user. */
    public static void answerCancel() {
        answerCancel = true;
    }

    /** For tests: the next sign-in fails with this message. */
    public static void answerError(String message) {
        answerError = message;
    }

    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        if (answerCancel || answerError != null) {
            String error = answerError;
            answerCancel = false;
            answerError = null;
            if (error != null) callback.onError(error); else callback.onCancel();
            return;
        }
        grantedPermissions.addAll(permissions);
        if (currentUser == null) {
            String appId = FacebookSdk.getApplicationId();
            currentUser = answerUser != null ? answerUser : new LoginResult("token-" + appId, "user-" + appId, "Facebook User");
        }
        callback.onSuccess(currentUser);
    }

    public void logOut() {
        currentUser = null;
        grantedPermissions.clear();
    }

    public LoginResult getCurrentUser() {
        return currentUser;
    }

    public boolean isGranted(String permission) {
        return grantedPermissions.contains(permission);
    }
}
