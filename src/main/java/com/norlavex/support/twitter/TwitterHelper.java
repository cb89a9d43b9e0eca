/*
 * Posts text, images and links to Twitter through TwitterSDK, held in a process-wide singleton.
 * checkState must run first: it reads the app key, secret and callback URL from the app's metadata
 * and marks the helper ready only when the key and secret are present. Each share method then
 * initializes the SDK once from those stored values, replaces empty text fields, and posts. None
 * of the share methods takes a callback, and exceptions are only printed.
 */
package com.norlavex.support.twitter;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.twitter.OnTwitterPostListener;
import com.twitter.TwitterSDK;

public class TwitterHelper {

    /**
     * 初始化结果：成功
     */
    private static final int RESULT_INIT_TWITTER_SUCCESS = 0;
    /**
     * 初始化结果：缺少appkey
     */
    private static final int RESULT_INIT_TWITTER_WITHOUT_APPKEY = 1;
    /**
     * 初始化结果：缺少appsecret
     */
    private static final int RESULT_INIT_TWITTER_WITHOUT_SECRET = 2;
    /**
     * 初始化结果：未安装Twitter
     */
    private static final int RESULT_INIT_TWITTER_WITHOUT_APP = 3;
    private static TwitterHelper instance;
    /**
     * Also marks whether TwitterSDK has been initialized, because initTwitter calls sdkInitialize
     * only while this is null.
     */
    private OnTwitterPostListener mOnTwitterPostListener = null;
    /**
     * Filled by checkState and passed to initTwitter by every share method.
     */
    private String mTwitterAppKey = null;
    private String mTwitterAppSecret = null;
    private String mTwitterCallbackUrl = null;
    /**
     * 检测结果标识
     */
    private boolean checkState = false;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private TwitterHelper() {
    }

    /**
     * 单例模式
     */
    public static synchronized TwitterHelper getInstance() {
        if (instance == null) {
            instance = new TwitterHelper();
        }
        return instance;
    }

    /**
     * 检测TwitterAppKey、TwitterAppSecret所需配置参数
     */
    public void checkState(Activity activity) {
        // The key is checked before the secret is read, so a missing key stops here and leaves the
        // secret field as it was.
        mTwitterAppKey = AppUtil.getAppMeta(activity).getString("twitter_app_key", null);
        if (TextUtils.isEmpty(mTwitterAppKey)) {
            LogUtil.debug("TwitterHelper -> checkState():resultCode = " + RESULT_INIT_TWITTER_WITHOUT_APPKEY);
            checkState = false;
            return;
        }
        mTwitterAppSecret = AppUtil.getAppMeta(activity).getString("twitter_app_secret", null);
        if (TextUtils.isEmpty(mTwitterAppSecret)) {
            LogUtil.debug("TwitterHelper -> checkState():resultCode = " + RESULT_INIT_TWITTER_WITHOUT_SECRET);
            checkState = false;
            return;
        }
        // Unlike the key and secret, the callback URL is optional: it defaults to "" and does not
        // affect readiness.
        mTwitterCallbackUrl = AppUtil.getAppMeta(activity).getString("twitter_callback_url", "");
        LogUtil.debug("TwitterHelper -> checkState():resultCode = " + RESULT_INIT_TWITTER_SUCCESS);
        checkState = true;
    }

    /**
     * 检测结果标识
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * share text to Twitter
     *
     * @param activity    activity
     * @param title       title
     * @param description description
     */
    public void shareText(Activity activity, String title, String description) {
        if (isReady()) {
            try {
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                if (FormatUtil.isEmpty(title)) {
                    title = "";
                }
                if (FormatUtil.isEmpty(description)) {
                    description = "";
                }
                // Text posts pass null for both the image and the link.
                TwitterSDK.post(title, description, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share image to Twitter
     *
     * @param activity    activity
     * @param title       title
     * @param description description
     * @param imagePath   imagePath
     */
    public void shareImage(Activity activity, String title, String description, String imagePath) {
        if (isReady()) {
            try {
                // The SDK is set up before the arguments are checked, so a call that returns early
                // below has still done the one-time initialization.
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                if (FormatUtil.isEmpty(title)) {
                    title = "";
                }
                if (FormatUtil.isEmpty(description)) {
                    description = "";
                }
                // An empty image path returns without posting anything and without reporting
                // anything.
                if (FormatUtil.isEmpty(imagePath)) {
                    return;
                }
                TwitterSDK.post(title, description, imagePath, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share link to Twitter
     *
     * @param activity    activity
     * @param title       title
     * @param description description
     * @param imagePath   imagePath
     * @param link        分享链接
     */
    public void shareLink(Activity activity, String title, String description, String imagePath, String link) {
        if (isReady()) {
            try {
                initTwitter(activity, mTwitterAppKey, mTwitterAppSecret, mTwitterCallbackUrl);
                if (FormatUtil.isEmpty(title)) {
                    title = "";
                }
                if (FormatUtil.isEmpty(description)) {
                    description = "";
                }
                // A missing image in a link post becomes "", whereas shareText passes null; an
                // empty link stops the post entirely.
                if (FormatUtil.isEmpty(imagePath)) {
                    imagePath = "";
                }
                if (FormatUtil.isEmpty(link)) {
                    return;
                }
                TwitterSDK.post(title, description, imagePath, link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 只需要调用一次便可以初始化TwitterSDK
     * 创建发布回调 以及 初始化SDK
     *
     * @param activity       activity
     * @param appKey         appKey
     * @param appSecret      appSecret
     * @param callbackUrl    callbackUrl
     */
    private void initTwitter(Activity activity, String appKey, String appSecret, String callbackUrl) {
        // Later calls with other values are ignored, because the SDK is set up only once for this
        // singleton.
        if (mOnTwitterPostListener == null) {
            mOnTwitterPostListener = new OnTwitterPostListener() {
                @Override
                public void onPost(int errorCode, String errorMessage) {
                }
            };
            TwitterSDK.sdkInitialize(activity, appKey, appSecret, callbackUrl, mOnTwitterPostListener);
        }
    }

}
