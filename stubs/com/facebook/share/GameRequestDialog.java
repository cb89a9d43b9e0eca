// Stand-in for the Facebook game request dialog (the Facebook app can't run here): it answers at
// once with the recipients a test chose; by default the user closes it (cancel).
package com.facebook.share;

import android.app.Activity;

import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    /** The title and message of the last request. */
    public static String lastTitle, lastMessage;

    private static List<String> recipients;

    /** For tests: the next requests go to these friend ids. */
    public static void answerWith(List<String> recipientIds) {
        recipients = new ArrayList<String>(recipientIds);
    }

    /** For tests: the next requests are closed unsent. */
    public static void answerCancel() {
        recipients = null;
    }

    public static void show(Activity activity, String title, String message, FacebookCallback<List<String>> callback) {
        lastTitle = title;
        lastMessage = message;
        if (recipients == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new ArrayList<String>(recipients));
        }
    }
}
