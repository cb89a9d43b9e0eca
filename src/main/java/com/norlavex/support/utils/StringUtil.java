package com.norlavex.support.utils;

/**
 * Loads a text (an agreement, a policy) from a URL in the background.
 */
public class StringUtil {

    public interface OnLoadStringCallback {
        /** The page's text, or "" when it could not be loaded. */
        void onLoaded(String str);
    }

    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtil.doGet(0, url, new NetUtil.OnResponseCallback() {
                    @Override
                    public void onResponse(int mark, int code, String value, String message) {
                        callback.onLoaded(code == 200 ? value : "");
                    }
                });
            }
        }).start();
    }
}
