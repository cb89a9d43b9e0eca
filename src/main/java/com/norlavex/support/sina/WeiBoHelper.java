/*
 * Wraps the Weibo SDK behind one shared instance, for sign-in and for sharing text, images and
 * links from an Activity. checkState must run first: it sets the readiness flag from the
 * configured app key, and every public entry point does nothing while that flag is false. Each
 * login or share call stores the caller's callback in a field and runs initWeiBo, which installs
 * the SDK and builds the SSO and share handlers for the given Activity. It then hands an auth
 * request or message to those handlers. Results come back only through onActivityResult, which the
 * host Activity has to forward; the SDK listeners then relay them to whichever callback was stored
 * last.
 */
package com.norlavex.support.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.util.UUID;

public class WeiBoHelper {

    /**
     * checkState only ever picks SUCCESS or WITHOUT_APPKEY, and any code other than SUCCESS takes
     * the switch's default branch and counts as not ready.
     */
    private static final int RESULT_INIT_WEIBO_SUCCESS = 0;
    private static final int RESULT_INIT_WEIBO_WITHOUT_APPKEY = 1,
            RESULT_INIT_WEIBO_WITHOUT_SECRET = 2, RESULT_INIT_WEIBO_WITHOUT_APP = 3;

    private SsoHandler mSsoHandler;

    private WbShareHandler mWbShareHandler;
    /**
     * Built in initWeiBo and handed to doResultIntent, so it stays null until the first successful
     * share or login setup.
     */
    private WbShareCallback mWbShareCallback; // 分享回调对象

    // 授权回调地址
    private String mWeiBoRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    // 授权作用域
    private String mWeiBoScope = "";

    /**
     * Readiness flag written only by checkState(Activity); it starts false, so every entry point
     * here is a no-op until that method has run with a non-empty app key.
     */
    private boolean checkState = false;
    /**
     * Guards initWeiBo so the SDK is installed and the handlers are built once per Activity: a
     * call with another Activity builds them anew, bound to that one.
     */
    private boolean isInitOK = false;
    /**
     * The Activity the current handlers were built with, compared by reference in initWeiBo to
     * decide whether to rebuild them.
     */
    private Activity mActivity = null;

    /**
     * Overwritten by every requestLogin call; the auth listener reads this field when the result
     * arrives, so an older pending login reports to the newest callback.
     */
    private WeiBoSignInCallback mWeiBoSignInCallback = null;
    /**
     * Overwritten by every share call and read by mWbShareCallback when a result arrives, so only
     * the latest caller hears about any share result.
     */
    private WeiBoShareCallback mWeiBoShareCallback = null;

    private static WeiBoHelper instance = null;

    private WeiBoHelper() {
    }

    /**
     * Lazily created; synchronized so two threads racing on the first call still share one
     * instance.
     */
    public synchronized static WeiBoHelper getInstance() {
        if (instance == null) {
            instance = new WeiBoHelper();
        }
        return instance;
    }

    /**
     * The host Activity must forward its results here, or SSO authorisation never completes and
     * share results never reach the callbacks. Every result goes to both handlers; before any
     * initWeiBo both are null and are skipped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (isReady()) {
            // SSO 授权回调
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }

            // 微博分享回调
            if (mWbShareHandler != null) {
                mWbShareHandler.doResultIntent(data, mWbShareCallback);
            }

        }
    }

    /**
     * The context is not used; readiness depends only on the app key. Calling again re-evaluates
     * the key, but an initWeiBo that already ran for an Activity is not repeated.
     */
    public void checkState(Activity context) {

        // This starting value is always replaced by the if/else below; for example an empty
        // Settings.wbAppKey yields 1 and leaves the helper not ready.
        int resultCode = RESULT_INIT_WEIBO_WITHOUT_APPKEY;
        if (FormatUtil.isEmpty(Settings.wbAppKey)) {
            resultCode = RESULT_INIT_WEIBO_WITHOUT_APPKEY;
        } else {
            resultCode = RESULT_INIT_WEIBO_SUCCESS;
        }

        switch (resultCode) {
            case RESULT_INIT_WEIBO_SUCCESS:
                checkState = true;
                LogUtil.debug("WeiBoHelper -> checkState():resultCode = " + resultCode);
                break;
            default:
                checkState = false;
                LogUtil.debug("WeiBoHelper -> checkState():resultCode = " + resultCode);
                break;
        }

    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * 获取登录授权
     */
    public void requestLogin(Activity context, boolean isForce,
                             final WeiBoSignInCallback weiBoSignInCallback) {

        if (isReady()) {
            mWeiBoSignInCallback = weiBoSignInCallback;

            // Must come before the authorize call, because mSsoHandler is created inside initWeiBo
            // and is null on first use.
            initWeiBo(context);

            mSsoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken token) {
                    // A null token produces no callback at all; on success the miniBlog argument
                    // is always the empty string.
                    if (mWeiBoSignInCallback != null && token != null) {
                        mWeiBoSignInCallback.onSuccess(token.getToken(), token.getUid(), "");
                    }
                }

                @Override
                public void cancel() {
                    if (mWeiBoSignInCallback != null) {
                        mWeiBoSignInCallback.onCancel();
                    }
                }

                @Override
                public void onFailure(WbConnectErrorMessage errorMessage) {
                    if (mWeiBoSignInCallback != null) {
                        // The error message from the SDK is dropped; the caller only learns that
                        // sign-in failed.
                        mWeiBoSignInCallback.onError();
                    }
                }
            });

        }
    }

    /**
     * 分享文字
     */
    public void shareText(Activity context, String title, String content,
                           WeiBoShareCallback weiBoShareCallback) {

        String shareTitle = title;
        String shareContent = content;

        if (isReady()) {

            // A missing title is replaced by "", but missing content (next check) aborts the share
            // without calling any callback.
            if (FormatUtil.isEmpty(shareTitle)) {
                shareTitle = "";
            }

            if (FormatUtil.isEmpty(shareContent)) {
                return;
            }

            // Stored before initWeiBo so the share listener built there finds the new callback
            // when the result arrives.
            mWeiBoShareCallback = weiBoShareCallback;

            initWeiBo(context);

            try {

                TextObject textObject = new TextObject();
                textObject.title = shareTitle;
                textObject.description = shareContent;

                // 文字分享
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = textObject;
                // Exceptions from building or sending the message are only printed; the share
                // callback is not told about them.
                mWbShareHandler.shareMessage(weiboMessage, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 分享图片
     */
    public void shareImage(Activity context, String title, String content, Bitmap bitmap,
                           WeiBoShareCallback weiBoShareCallback) {

        String shareTitle = title;
        String shareContent = content;
        Bitmap shareBitmap = bitmap;

        if (isReady()) {

            // Content is normalised to "" while the title is passed through as given, possibly
            // null.
            if (FormatUtil.isEmpty(shareContent)) {
                shareContent = "";
            }

            // Without a bitmap the method returns silently, before storing the callback or
            // initialising the SDK.
            if (shareBitmap == null) {
                return;
            }

            mWeiBoShareCallback = weiBoShareCallback;

            initWeiBo(context);

            try {

                ImageObject imageObject = new ImageObject();
                imageObject.title = shareTitle;
                imageObject.description = shareContent;
                imageObject.setImageObject(shareBitmap);

                // 图片分享
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.imageObject = imageObject;
                mWbShareHandler.shareMessage(weiboMessage, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 分享图片
     */
    public void shareImage(Activity context, String title, String content, String imagePath,
                           WeiBoShareCallback weiBoShareCallback) {

        String shareTitle = title;
        String shareContent = content;
        String shareImagePath = imagePath;

        if (isReady()) {

            if (FormatUtil.isEmpty(shareContent)) {
                shareContent = "";
            }

            if (FormatUtil.isEmpty(shareImagePath)) {
                return;
            }

            // The path must name an existing regular file; a missing path or a directory returns
            // silently with no callback.
            File imageFile = new File(shareImagePath);
            if (!imageFile.exists() || !imageFile.isFile()) {
                return;
            }

            mWeiBoShareCallback = weiBoShareCallback;

            initWeiBo(context);

            try {

                ImageObject imageObject = new ImageObject();
                imageObject.title = shareTitle;
                imageObject.description = shareContent;
                // Both the file path and the decoded bitmap are set on the object;
                // BitmapFactory.decodeFile returns null for a file it cannot decode.
                imageObject.imagePath = shareImagePath;
                imageObject.setImageObject(BitmapFactory.decodeFile(shareImagePath));

                // 图片分享
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.imageObject = imageObject;
                mWbShareHandler.shareMessage(weiboMessage, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 分享链接
     */
    public void shareLink(Activity context, String title, String content, String imageUrl,
                          String url, WeiBoShareCallback weiBoShareCallback) {

        String shareTitle = title;
        String shareContent = content;
        String shareImageUrl = imageUrl;
        String shareUrl = url;

        if (isReady()) {

            if (FormatUtil.isEmpty(shareContent)) {
                shareContent = "";
            }

            // Only the target URL is required; an empty imageUrl still goes on to the thumbnail
            // step below.
            if (FormatUtil.isEmpty(shareUrl)) {
                return;
            }

            mWeiBoShareCallback = weiBoShareCallback;

            initWeiBo(context);

            try {

                WebpageObject webpageObject = new WebpageObject();
                // A fresh random UUID per call gives each shared web page object a distinct
                // identifier.
                webpageObject.identify = UUID.randomUUID().toString();
                webpageObject.title = shareTitle;
                webpageObject.description = shareContent;
                webpageObject.actionUrl = shareUrl;

                // The thumbnail is the image when the value names an existing local file that
                // decodes, else the app icon.
                webpageObject.setThumbImage(ImageUtil.thumbnail(shareImageUrl, 150));

                // 链接分享
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.mediaObject = webpageObject;
                mWbShareHandler.shareMessage(weiboMessage, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs once per Activity, after readiness. The SDK is installed with the app key before the
     * handlers are created, and the share handler is registered before any message is sent.
     */
    private void initWeiBo(Activity context) {
        // Rebuilds when never initialised or when called with a different Activity. For example, a
        // first call with Activity A builds the handlers, a second call with A is skipped, and a
        // later call with B replaces them all.
        if (isReady() && (!isInitOK || mActivity != context)) {

            // 初始化新浪微博
            WbSdk.install(context, new AuthInfo(context, Settings.wbAppKey, mWeiBoRedirectUrl, mWeiBoScope));

            // 创建微博实例
            mSsoHandler = new SsoHandler(context);

            // 初始化微博的分享SDK
            mWbShareHandler = new WbShareHandler(context);
            mWbShareHandler.registerApp();

            // 分享结果回调，转发给外部的分享回调
            mWbShareCallback = new WbShareCallback() {

                @Override
                public void onWbShareSuccess() {

                    if (mWeiBoShareCallback != null) {
                        mWeiBoShareCallback.onSuccess();
                    }
                }

                @Override
                public void onWbShareCancel() {

                    if (mWeiBoShareCallback != null) {
                        mWeiBoShareCallback.onCancel();
                    }
                }

                @Override
                public void onWbShareFail() {

                    if (mWeiBoShareCallback != null) {
                        mWeiBoShareCallback.onError(2, "");
                    }
                }

            };

            // Set only after everything above succeeded, so an exception during install leaves the
            // next call free to retry.
            isInitOK = true;
            mActivity = context;
        }
    }

    /**
     * 分享回调
     */
    public interface WeiBoShareCallback {
        void onSuccess();

        /**
         * initWeiBo's share listener reports every failure here with code 2 and empty text.
         */
        void onError(int error, String error_info);

        void onCancel();
    }

    /**
     * 登录授权回调
     */
    public interface WeiBoSignInCallback {
        /**
         * From requestLogin, token and uid come from the Oauth2AccessToken and miniBlog is always
         * empty.
         */
        void onSuccess(String token, String uid, String miniBlog);

        void onError();

        void onCancel();
    }
}
