// Stand-in for the QQ Open SDK before 3.5 (a sign-in and share service that can't run here): the SDK entry and its test hooks.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and share open QQ's bridge activity for a result; the result the app hands back
 * (handleResultData) is answered as userChoice says. userName says who signs in (the same name
 * always gives the same openid); lastShareParams keeps what the last share handed to QQ.
 */
public class Tencent {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does in QQ (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** Test hook: who signs in. */
    public static String userName = "qq_player";
    /** What the last share handed to QQ. */
    public static Bundle lastShareParams;

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final Map<String, Tencent> instances = new HashMap<>();
    private static final Map<String, String> nicknames = new HashMap<>();
    private static boolean pendingLogin;
    private static int issued;

    private final QQToken token;

    private Tencent() {
        token = new QQToken();
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (userChoice == CANCEL) {
            listener.onCancel();
        } else if (userChoice == ERROR) {
            listener.onError(new UiError(-6, "request failed"));
        } else {
            try {
                listener.onComplete(pendingLogin ? loginAnswer() : new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage()));
            }
        }
        return true;
    }

    /** The stand-in's own lookup of the nickname behind an openid. */
    public static String nicknameOf(String openId) {
        String name = nicknames.get(openId);
        return name == null ? "" : name;
    }

    private static JSONObject loginAnswer() throws JSONException {
        String openId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase(Locale.ROOT);
        nicknames.put(openId, userName);
        issued++;
        return new JSONObject().put("ret", 0).put("openid", openId)
                .put("access_token", "qq-token." + openId + "." + issued).put("expires_in", "7776000");
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        pendingLogin = true;
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = new Bundle(params);
        pendingLogin = false;
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_QQ_SHARE);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public QQToken getQQToken() {
        return token;
    }
}
