// Stand-in for the vendor Twitter post SDK (a share service that can't run here).
package com.twitter;

import android.app.Activity;

/**
 * post keeps the image and link it got in the last* fields and tells the listener as userChoice says.
 */
public final class TwitterSDK {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does with the post (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** The image and link of the last post. */
    public static String lastImagePath, lastLink;

    private static OnTwitterPostListener listener;

    private TwitterSDK() {
    }

    public static void sdkInitialize(Activity activity, String appKey, String appSecret, String callbackUrl,
                                     OnTwitterPostListener postListener) {
        listener = postListener;
    }

    public static void post(String title, String text, String imagePath, String link) {
        if (listener == null) {
            throw new IllegalStateException("TwitterSDK.sdkInitialize was not called");
        }
        lastImagePath = imagePath;
        lastLink = link;
        if (userChoice == SUCCESS) {
            listener.onPost(SUCCESS, "");
        } else if (userChoice == CANCEL) {
            listener.onPost(CANCEL, "cancelled");
        } else {
            listener.onPost(ERROR, "post failed");
        }
    }
}
