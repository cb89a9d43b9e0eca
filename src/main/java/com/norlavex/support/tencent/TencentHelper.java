/*
 * Wraps the Tencent QQ SDK in a process-wide singleton for QQ login and for sharing text, images
 * and links. checkState must run first, because every public action, including the handling of
 * returned activity results, does nothing until the helper is marked ready from Settings.qqAppId.
 * The first login or share lazily creates the SDK instance and two listeners in initTencent. The
 * host activity must forward its onActivityResult here, and that method hands login and share
 * results to those listeners. A login result goes from the login listener into updateUserInfo,
 * which fetches the nickname before reporting success, while share results go straight to the
 * latest share callback.
 */
package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

    /**
     * 初始化结果：成功
     */
    private static final int RESULT_INIT_QQ_SUCCESS = 0;
    /**
     * 初始化结果：缺少appid
     */
    private static final int RESULT_INIT_QQ_WITHOUT_APPID = 1;
    /**
     * 初始化结果：缺少appsecret
     */
    private static final int RESULT_INIT_QQ_WITHOUT_SECRET = 2;
    /**
     * 初始化结果：未安装应用
     */
    private static final int RESULT_INIT_QQ_WITHOUT_APP = 3;
    /**
     * Created on the first getInstance call and kept afterwards, so all state below lives on this
     * one shared object.
     */
    private static TencentHelper instance;
    /**
     * Null until the first initTencent call; isReady being true does not mean it exists, which is
     * why the share methods check it.
     */
    private Tencent mTencent;
    /**
     * 检测结果标识
     */
    private boolean checkState = false;
    /**
     * Replaced on every user info request; only the latest request stays referenced.
     */
    private UserInfo mUserInfo;
    /**
     * Created together with mTencent and mShareIUiListener in initTencent, so null means no login
     * or share has started yet and onActivityResult ignores login results.
     */
    private IUiListener mLoginIUiListener;
    private IUiListener mShareIUiListener;
    /**
     * Only one sign-in callback is held: a later requestLogin replaces it, and every login,
     * profile and cancel outcome reaches whichever callback was set last.
     */
    private TencentSignInCallback mTencentSignInCallback;
    /**
     * 是否需要注销qq(用于切换帐号)
     */
    private boolean isNeedLogout = false;
    /**
     * Set by each share call before the SDK is invoked; as with the sign-in callback, only the
     * latest one receives results.
     */
    private TencentShareCallback mTencentShareCallback;
    /**
     * The activity of the latest login or share, which a login result builds the user info with.
     */
    private Activity mActivity;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private TencentHelper() {
    }

    /**
     * 单例模式
     */
    public static synchronized TencentHelper getInstance() {
        if (instance == null) {
            instance = new TencentHelper();
        }
        return instance;
    }

    /**
     * 处理QQ登录(11101)与分享(10103、10104)的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before checkState has succeeded are dropped without any callback.
        if (isReady()) {
            if (mLoginIUiListener != null && requestCode == 11101) {
                LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                // A result code other than OK becomes onCancel without the SDK parsing the intent.
                if (resultCode == Activity.RESULT_OK) {
                    Tencent.handleResultData(data, mLoginIUiListener);
                } else {
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onCancel();
                    }
                }
            }
            // Share results are passed on only when OK; any other result code produces no share
            // callback at all.
            if (mShareIUiListener != null &&
                    (requestCode == 10103 || requestCode == 10104)) {
                LogUtil.debug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                LogUtil.debug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    Tencent.handleResultData(data, mShareIUiListener);
                }
            }
        }
    }

    /**
     * 检测QQ所需配置参数
     *
     * @param activity activity
     */
    public void checkState(Activity activity) {
        // An app id of "0" counts as missing, so only a non-empty id other than "0" makes the
        // helper ready.
        if (FormatUtil.isEmpty(Settings.qqAppId) || Settings.qqAppId.equals("0")) {
            LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_WITHOUT_APPID);
            checkState = false;
        } else {
            LogUtil.debug("TencentHelper -> checkState():resultCode = " + RESULT_INIT_QQ_SUCCESS);
            checkState = true;
        }
    }

    /**
     * 检测结果标识
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * 进行QQ第三方登录(异步回调)
     *
     * @param activity   activity
     * @param openIdBack 登录结果回调
     */
    public void requestLogin(final Activity activity,
                             TencentSignInCallback openIdBack) {
        if (isReady()) {
            EglsTester.printDebug("TencentHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
            // On the very first call mTencent is still null, so a pending logout flag is not
            // consumed until a session exists.
            if (mTencent != null && mTencent.isSessionValid()) {
                if (isNeedLogout) {// 切换帐号
                    // The flag is cleared before logging out, so one setNeedLogout(true) causes at
                    // most one logout.
                    isNeedLogout = false;
                    mTencent.logout(activity);
                }
            }
            // Stored before initTencent because the listeners created there read this field when
            // they fire, so they report to this caller.
            this.mTencentSignInCallback = openIdBack;
            try {
                initTencent(activity);
                // The result of this login comes back through the host's onActivityResult and then
                // mLoginIUiListener.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(activity, "all", mLoginIUiListener);
                }
                // 已经登录过了
                else {
                    // A still-valid session skips the login screen and reuses the stored open id
                    // and token to fetch the profile, so the caller gets onSuccess asynchronously
                    // either way.
                    updateUserInfo(mTencent.getOpenId(), mTencent.getAccessToken(), activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share text to QQ
     *
     * @param activity    activity
     * @param title       title
     * @param description description
     * @param callback    分享结果回调
     */
    public void shareText(Activity activity, String title, String description,
                          TencentShareCallback callback) {
        if (isReady()) {
            // A text share needs a description: an empty one returns at once without calling the
            // callback, while an empty title is sent as "".
            if (FormatUtil.isEmpty(description)) {
                return;
            }
            if (FormatUtil.isEmpty(title)) {
                title = "";
            }
            try {
                mTencentShareCallback = callback;
                initTencent(activity);
                Bundle params = new Bundle();
                // Uses the same request type as shareLink, which also adds a targetUrl; here the
                // bundle carries only the title and summary.
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", description);
                if (mTencent != null) {
                    mTencent.shareToQQ(activity, params, mShareIUiListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * share image to QQ
     *
     * @param activity  activity
     * @param imagePath imagePath
     * @param callback  分享结果回调
     */
    public void shareImage(Activity activity, String imagePath,
                           TencentShareCallback callback) {
        if (isReady()) {
            if (FormatUtil.isEmpty(imagePath)) {
                return;
            }
            File imageFile = new File(imagePath);
            // A path that is missing or is not a regular file returns without any callback, as an
            // empty path does above.
            if (imageFile.exists() && imageFile.isFile()) {
                try {
                    mTencentShareCallback = callback;
                    initTencent(activity);
                    Bundle params = new Bundle();
                    // The image is passed by its local path under imageLocalUrl, with no title or
                    // summary.
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", imagePath);

                    if (mTencent != null) {
                        mTencent.shareToQQ(activity, params, mShareIUiListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * share link to QQ
     *
     * @param activity    activity
     * @param title       title
     * @param description description
     * @param link        分享链接
     * @param callback    分享结果回调
     */
    public void shareLink(Activity activity, String title,
                          String description, String link, TencentShareCallback callback) {
        if (isReady()) {
            if (FormatUtil.isEmpty(title)) {
                title = "";
            }
            // The description falls back to the link before the link is checked. For example,
            // title null, description "" and link "u" send title "" and summary "u". An empty link
            // then returns with no callback.
            if (FormatUtil.isEmpty(description)) {
                description = link;
            }
            if (FormatUtil.isEmpty(link)) {
                return;
            }
            try {
                mTencentShareCallback = callback;
                initTencent(activity);
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", description);
                params.putString("targetUrl", link);

                if (mTencent != null) {
                    mTencent.shareToQQ(activity, params, mShareIUiListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置是否需要注销qq(用于切换帐号)
     *
     * @param isNeedLogout isNeedLogout
     */
    public void setNeedLogout(boolean isNeedLogout) {
        // Read and cleared by the next requestLogin that finds a valid session.
        this.isNeedLogout = isNeedLogout;
    }

    public boolean isNeedLogout() {
        return isNeedLogout;
    }

    /**
     * Runs only with a valid session; otherwise it returns without calling any callback. The open
     * id and token reported on success come from the caller, not from the profile response.
     */
    private void updateUserInfo(final String openId, final String token, final Activity activity) {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    LogUtil.debug("UserInfoIUiListener -> onError)");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onError();
                    }
                }

                @Override
                public void onComplete(final Object response) {
                    // The response is cast to JSONObject; a missing or unreadable nickname leaves
                    // userName as "" instead of failing the login.
                    JSONObject json = (JSONObject) response;
                    // 得到userName信息
                    String userName = "";
                    if (json.has("nickname")) {
                        try {
                            userName = json.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.debug("UserInfoIUiListener -> onComplete");
                    if (mTencentSignInCallback != null) {
                        // Success is reported before the avatar load below, so the caller never
                        // waits for the image.
                        mTencentSignInCallback.onSuccess(openId, token, userName);
                    }
                    //load user's avatar
                    if (json.has("figureurl")) {
                        try {
                            String userAvatar = json.getString("figureurl_qq_2");
                            ImageUtil.uriToBitmap(userAvatar, new ImageUtil.OnLoadImageCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onCancel() {
                    LogUtil.debug("UserInfoIUiListener -> onCancel()");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onCancel();
                    }
                }
            };
            // A new UserInfo is built from the current QQ token on every call and is tied to the
            // activity passed in.
            mUserInfo = new UserInfo(activity, mTencent.getQQToken());
            mUserInfo.getUserInfo(listener);
        }
    }

    /**
     * 只需要调用一次便可以创建appId对应的实例
     * 创建实例 以及 登录、分享回调
     *
     * @param activity activity
     */
    private void initTencent(final Activity activity) {
        // Has no effect until checkState has succeeded.
        if (isReady()) {
            mActivity = activity;
            // Only the first call creates the instance and both listeners; later calls reuse them.
            // Because the listeners read the callback fields when they fire, they follow whichever
            // callbacks were set last.
            if (mTencent == null) {
                // The SDK instance gets the application context. The listeners below use the
                // activity of the latest call for updateUserInfo.
                mTencent = Tencent.createInstance(Settings.qqAppId, activity.getApplicationContext());
                mLoginIUiListener = new IUiListener() {

                    @Override
                    public void onComplete(Object response) {
                        LogUtil.debug("LoginIUiListener -> onComplete()");
                        // A null response and an empty JSON object both count as failure and end
                        // with onError.
                        if (response == null) {
                            if (mTencentSignInCallback != null) {
                                mTencentSignInCallback.onError();
                            }
                            return;
                        }
                        JSONObject jsonResponse;
                        jsonResponse = (JSONObject) response;
                        if (null != jsonResponse
                                && jsonResponse.length() == 0) {
                            if (mTencentSignInCallback != null) {
                                mTencentSignInCallback.onError();
                            }
                            return;
                        }
                        try {
                            // getString throws if any of the three keys is missing. The catch
                            // below then reports an error.
                            String token = jsonResponse.getString("access_token");
                            String expires = jsonResponse.getString("expires_in");
                            String openID = jsonResponse.getString("openid");
                            // The token and open id are stored only when all three values are
                            // non-empty; updateUserInfo is called either way and does nothing
                            // while the session is still invalid.
                            if (!FormatUtil.isEmpty(token)
                                    && !FormatUtil.isEmpty(expires)
                                    && !FormatUtil.isEmpty(openID)) {
                                mTencent.setAccessToken(token, expires);
                                mTencent.setOpenId(openID);
                            }
                            updateUserInfo(openID, token, mActivity);//update this record for this login used openId
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mTencentSignInCallback != null) {
                                mTencentSignInCallback.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        LogUtil.debug("LoginIUiListener -> onError()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onError();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("LoginIUiListener -> onCancel()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onCancel();
                        }
                    }
                };
                mShareIUiListener = new IUiListener() {
                    @Override
                    public void onError(UiError e) {
                        LogUtil.debug("ShareIUiListener -> onError()");
                        if (mTencentShareCallback != null) {
                            // The SDK's error code and message are passed through unchanged.
                            mTencentShareCallback.onError(e.errorCode, e.errorMessage);
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        LogUtil.debug("ShareIUiListener -> onComplete()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("ShareIUiListener -> onCancel()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onCancel();
                        }
                    }
                };
            }
        }
    }

    /**
     * onSuccess delivers the open id and token of the login along with the nickname, or "" when it
     * is absent; onCancel also covers a non-OK login activity result.
     */
    public interface TencentSignInCallback {
        void onSuccess(String openId, String token, String userName);

        void onError();

        void onCancel();
    }

    /**
     * onError carries the SDK's error code and message; a share activity result other than OK
     * triggers none of these methods.
     */
    public interface TencentShareCallback {
        void onSuccess();

        void onError(int code, String errorMessage);

        void onCancel();
    }

}
