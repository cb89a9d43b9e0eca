/*
 * A lazily made singleton over the Facebook SDK. checkState has to run first: it initializes the
 * SDK with Settings.facebookAppId and records whether that worked. Sign-in and invitations fail
 * through their callbacks while the helper is not ready, and the friends request returns null.
 * Every result goes to a callback and nothing is returned. requestGameInvitation chains the
 * request dialog into getUserFriends to attach a name to each invited id.
 */
package com.norlavex.support.facebook;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookFriends;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.GameRequestDialog;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook sign-in, the user's friends and game requests. Ready once checkState finds the app id
 * (meta-data com.facebook.sdk.ApplicationId).
 */
public class FacebookHelper {

    public interface FacebookSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String token, String id, String name);
    }

    public interface FacebookGetUserFriendsCallback {
        /** The friends, or null when they could not be read. */
        void onResponse(List<FacebookUserFriend> friends);
    }

    public interface FacebookGameInvitationCallback {
        void onSuccess(List<FacebookInvitedFriend> invitedFriends);

        void onCancel();

        void onError(String errorMsg);
    }

    /**
     * Created on first getInstance, which is synchronized on the class so concurrent first calls
     * share one object.
     */
    private static FacebookHelper instance;

    /**
     * False until checkState finds an app id; calling checkState again recomputes it.
     */
    private boolean checkState = false;
    /**
     * A one-shot flag: requestLogin clears it after the first logout.
     */
    private boolean isNeedLogout = false;

    private FacebookHelper() {
    }

    public static synchronized FacebookHelper getInstance() {
        if (instance == null) instance = new FacebookHelper();
        return instance;
    }

    public void checkState(Activity activity) {
        // With no app id the SDK is never initialized, and each later request reports failure
        // through its callback.
        if (FormatUtil.isEmpty(Settings.facebookAppId)) {
            LogUtil.debug("FacebookHelper -> checkState():no app id");
            checkState = false;
        } else {
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), Settings.facebookAppId);
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /** The next sign-in starts from a signed-out user, so the user can choose another account. */
    public void setNeedLogout(boolean isNeedLogout) {
        this.isNeedLogout = isNeedLogout;
    }

    public void requestLogin(Activity activity, final FacebookSignInCallback callback) {
        // The callback's onError carries no detail; the reason is only logged.
        if (!isReady()) {
            LogUtil.error("FacebookHelper -> requestLogin():not ready");
            callback.onError();
            return;
        }
        if (isNeedLogout) {
            LoginManager.getInstance().logOut();
            isNeedLogout = false;
        }
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and add would
        // throw on it.
        List<String> permissions = new ArrayList<String>(Arrays.asList("public_profile"));
        if (Settings.facebookUserFriendsEnable) permissions.add("user_friends");
        LoginManager.getInstance().logIn(activity, permissions, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result.token, result.id, result.name);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String message) {
                LogUtil.error("FacebookHelper -> requestLogin():" + message);
                callback.onError();
            }
        });
    }

    public void getUserFriends(Activity activity, final FacebookGetUserFriendsCallback callback) {
        // A missing current user and a not-ready SDK both answer null, just like a failed request.
        LoginResult user = LoginManager.getInstance().getCurrentUser();
        if (!isReady() || user == null) {
            callback.onResponse(null);
            return;
        }
        FacebookFriends.request(user.token, new FacebookCallback<List<FacebookFriends.Friend>>() {
            @Override
            public void onSuccess(List<FacebookFriends.Friend> result) {
                List<FacebookUserFriend> friends = new ArrayList<FacebookUserFriend>();
                // A successful request with no friends gives an empty list, not null, so null
                // means only failure or cancel.
                for (FacebookFriends.Friend friend : result) {
                    friends.add(new FacebookUserFriend(friend.id, friend.name, friend.pictureUrl));
                }
                callback.onResponse(friends);
            }

            @Override
            public void onCancel() {
                callback.onResponse(null);
            }

            @Override
            public void onError(String message) {
                LogUtil.error("FacebookHelper -> getUserFriends():" + message);
                callback.onResponse(null);
            }
        });
    }

    /** Sends a game request to the friends the user picks; each comes back with the name the friends list gives. */
    public void requestGameInvitation(final Activity activity, String title, String message, final FacebookGameInvitationCallback callback) {
        if (!isReady()) {
            callback.onError("Facebook is not ready");
            return;
        }
        GameRequestDialog.show(activity, title, message, new FacebookCallback<List<String>>() {
            @Override
            public void onSuccess(final List<String> recipients) {
                // The invitation is reported as a success even when the friends request fails; in
                // that case every invited friend gets the name "".
                getUserFriends(activity, new FacebookGetUserFriendsCallback() {
                    @Override
                    public void onResponse(List<FacebookUserFriend> friends) {
                        List<FacebookInvitedFriend> invited = new ArrayList<FacebookInvitedFriend>();
                        for (String id : recipients) {
                            String name = "";
                            if (friends != null) {
                                for (FacebookUserFriend friend : friends) {
                                    // The loop does not stop at the first match, so the last
                                    // friend with that id wins; ids not in the list keep "".
                                    if (id.equals(friend.getUid())) name = friend.getNickName();
                                }
                            }
                            invited.add(new FacebookInvitedFriend(id, name));
                        }
                        callback.onSuccess(invited);
                    }
                });
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Only logs; the helper keeps no state per activity.
     */
    public void onDestroy(Activity activity) {
        LogUtil.debug("FacebookHelper -> onDestroy()");
    }
}
