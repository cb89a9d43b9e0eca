/*
 * Wraps the WeChat open SDK for sign-in and sharing as a process-wide singleton. checkState must
 * run first: it marks the helper ready only when Settings holds both an app id and a secret, and
 * the login, token, user-info, text-share and image-share methods do nothing until then.
 * initWeChat lazily creates and registers the shared IWXAPI and sets the thumbnail size. The
 * request methods store the caller's callback in a field and send a request. The SDK's reply
 * arrives in WeChatSocialEntryActivity, which reads those fields and the pending sign-in state
 * back through the getters. The access-token and user-info methods instead call the WeChat web API
 * from a new thread.
 */
package com.norlavex.support.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.NetUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 微信登录、分享业务类
 */
public class WeChatSocialHelper {

	/**
	 * Result codes that checkState writes only to the debug log; they are not returned to the
	 * caller.
	 */
	private static final int RESULT_INIT_WECHAT_SUCCESS = 0;
	private static final int RESULT_INIT_WECHAT_WITHOUT_APPID = 1;
	private static final int RESULT_INIT_WECHAT_WITHOUT_SECRET = 2;
	private static final int RESULT_INIT_WECHAT_WITHOUT_APP = 3;

	/**
	 * Created lazily in getInstance, whose synchronized modifier keeps two threads from creating
	 * separate instances.
	 */
	private static WeChatSocialHelper instance;
	private IWXAPI mIWXAPI;
	/**
	 * The callbacks are held here rather than passed through the SDK, because the reply comes back
	 * in a separate activity. Each new login or share replaces the previous callback.
	 */
	private WeChatSignInCallback mWeChatSignInCallback = null;
	private WeChatShareCallback mWeChatShareCallback = null;
	/**
	 * Set by checkState and read through isReady; it is true only if both the app id and the
	 * secret were non-empty at the last check.
	 */
	private boolean checkState = false;
	private boolean isNeedLogout = false;
	/**
	 * Side length in pixels of the square share thumbnails; it is zero until initWeChat runs and
	 * 150 afterwards.
	 */
	private int THUMB_SIZE = 0;
	/**
	 * Random state sent with the latest login request, kept until checkSignInState consumes it.
	 */
	private String mSignInState = null;
	private final SecureRandom mSecureRandom = new SecureRandom();

	/**
	 * 构建
	 */
	private WeChatSocialHelper() {
	}

	/**
	 * 单例
	 *
	 * @return WeChatSocialHelper
	 */
	public static synchronized WeChatSocialHelper getInstance() {
		if (instance == null) {
			instance = new WeChatSocialHelper();
		}
		return instance;
	}

	/**
	 * 检查微信功能准备状态
	 *
	 * @param activity Activity
	 */
	public void checkState(Activity activity) {
		int resultCode;
		// The app id is checked before the secret, so a configuration missing both logs code 1. A
		// failed check makes the helper not ready even if an earlier call succeeded, but an IWXAPI
		// that already exists stays in place.
		if (TextUtils.isEmpty(Settings.wxAppId)) {
			resultCode = RESULT_INIT_WECHAT_WITHOUT_APPID;
			LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = " + resultCode);
			checkState = false;
			return;
		} else if (TextUtils.isEmpty(Settings.wxSecret)) {
			resultCode = RESULT_INIT_WECHAT_WITHOUT_SECRET;
			LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = " + resultCode);
			checkState = false;
			return;
		} else {
			// The flag must be set before initWeChat is called, because initWeChat does nothing
			// while the helper is not ready.
			checkState = true;
			initWeChat(activity);
			resultCode = RESULT_INIT_WECHAT_SUCCESS;
			LogUtil.debug("WeChatSocialHelper -> checkState():resultCode = " + resultCode);
		}
	}

	/**
	 * 检查微信功能准备状态
	 *
	 * @return boolean
	 */
	public boolean isReady() {
		return checkState;
	}

	/**
	 * 请求微信登录
	 *
	 * @param activity 登录调用方Activity
	 * @param callback 登录回调
	 */
	public void requestLogin(Activity activity, final WeChatSignInCallback callback) {
		if (isReady()) {
			EglsTester.printDebug("WeChatSocialHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
			// initWeChat creates the API if needed, so checkInstallation below has something to
			// query.
			initWeChat(activity);
			mWeChatSignInCallback = callback;
			if (checkInstallation()) {
				if (activity != null) {
					// A pending logout flag is cleared as soon as a new login request is sent.
					if (isNeedLogout) {
						isNeedLogout = false;
					}
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// Two random 64-bit values in hex give each request its own state.
					// Long.toHexString drops leading zeros, so the string is at most 4 plus 32
					// characters long. The entry activity compares the returned state with this
					// value.
					mSignInState = "egls" + Long.toHexString(mSecureRandom.nextLong()) + Long.toHexString(mSecureRandom.nextLong());
					req.state = mSignInState;
					mIWXAPI.sendReq(req);
				}
			} else {
				// When WeChat is missing, the user sees a toast and the stored callback receives
				// onCancel rather than onError.
				Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
				if (mWeChatSignInCallback != null) {
					mWeChatSignInCallback.onCancel();
				}
			}
		}
	}

	/**
	 * 请求微信用户信息
	 *
	 * @param accessToken 微信授权凭证
	 * @param openId      OpenId
	 * @param callback    请求回调
	 */
	public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
		// When the helper is not ready, nothing is started and the callback is never called.
		if (isReady()) {
			// The request is started from a new thread rather than from the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
						NetUtil.doGet(0, "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid="
								+ openId, new NetUtil.OnResponseCallback() {
							@Override
							public void onResponse(int mark, int code, String value, String message) {
								JSONObject object;
								String nickName = "";
								int sex = -1;
								String headimgurl = "";
								// Non-200 responses and parse failures fall back to "", -1 and "".
								// Fields read before an exception keep their parsed values.
								if (code == 200) {
									try {
										object = new JSONObject(value);
										nickName = object.getString("nickname");
										// Reading sex through get and toString accepts it whether
										// the JSON holds a number or a numeric string.
										sex = Integer.parseInt(object.get("sex").toString());
										headimgurl = object.getString("headimgurl");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (callback != null) {
									callback.onResponse(nickName, sex, headimgurl);
								}
							}
						});
					} else {
						if (callback != null) {
							callback.onResponse("", -1, "");
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 请求微信用户授权信息
	 *
	 * @param code     请求微信流程回传的值
	 * @param callback 请求回调
	 */
	public void requestAccessToken(final String code, final RequestAccessTokenCallback callback) {
		if (isReady()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Exchanges the code delivered to WeChatSignInCallback.onSuccess for a token,
					// using the configured app id and secret.
					String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Settings.wxAppId + "&secret="
							+ Settings.wxSecret + "&code=" + code + "&grant_type=authorization_code";
					NetUtil.doGet(0, requestUrl, new NetUtil.OnResponseCallback() {
						@Override
						public void onResponse(int mark, int code, String value, String message) {
							JSONObject object;
							// Both values stay null unless a 200 response parses. If openid parses
							// but access_token fails, openId is returned with a null token.
							String openId = null;
							String accessToken = null;
							if (code == 200) {
								try {
									object = new JSONObject(value);
									openId = object.getString("openid").trim();
									accessToken = object.getString("access_token").trim();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (callback != null) {
								callback.onResponse(accessToken, openId);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 分享文本到微信
	 *
	 * @param activity    Activity
	 * @param text        被分享的文本
	 * @param isTimelineCb 是否为朋友圈调用
	 * @param callback    分享回调
	 */
	public void shareText(Activity activity, String text, boolean isTimelineCb, final WeChatShareCallback callback) {
		LogUtil.debug("WeChatSocialHelper -> shareText():text = " + text);
		LogUtil.debug("WeChatSocialHelper -> shareText():isTimelineCb = " + isTimelineCb);
		if (isReady()) {
			// Empty text returns before the callback is stored, so the caller gets no result at
			// all.
			if (FormatUtil.isEmpty(text)) {
				return;
			}
			initWeChat(activity);
			if (checkInstallation()) {
				// The callback is stored only once WeChat is known to be installed; otherwise only
				// a toast is shown and no callback runs.
				mWeChatShareCallback = callback;
				// 初始化一个 WXTextObject 对象, 填写分享的文本内容
				final WXTextObject textObject = new WXTextObject();
				textObject.text = text;
				// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
				final WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObject;
				msg.description = text;
				// 构造一个 Req
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				// Timeline shares go to Moments; otherwise the chat-session scene is used.
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				// 调用api接口发送数据到微信
				mIWXAPI.sendReq(req);
			} else {
				Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 分享图片到微信
	 *
	 * @param activity    Activity
	 * @param bitmap      被分享的 Bitmap图片
	 * @param isTimelineCb 是否为朋友圈调用
	 * @param callback    分享回调
	 */
	public void shareImage(Activity activity, Bitmap bitmap, boolean isTimelineCb, final WeChatShareCallback callback) {
		LogUtil.debug("WeChatSocialHelper -> shareImage():bitmap = " + bitmap);
		LogUtil.debug("WeChatSocialHelper -> shareImage():isTimelineCb = " + isTimelineCb);
		if (isReady()) {
			if (bitmap == null) {
				return;
			}
			initWeChat(activity);
			if (checkInstallation()) {
				mWeChatShareCallback = callback;
				// 创建分享内容对象
				WXImageObject imageObject = new WXImageObject(bitmap);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;
				// Scaling may return the source bitmap itself, which the thumb != bitmap test
				// passed below accounts for.
				Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				// 传入的图片归调用方所有，只回收另行生成的缩略图
				msg.thumbData = ImageUtil.bitmapToByteArray(thumb, thumb != bitmap);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				mIWXAPI.sendReq(req);
			} else {
				Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 分享图片到微信
	 *
	 * @param activity      Activity
	 * @param imageFilePath 被分享图片路径
	 * @param isTimelineCb   是否为朋友圈调用
	 * @param callback      分享回调
	 */
	public void shareImage(Activity activity, String imageFilePath, boolean isTimelineCb, final WeChatShareCallback callback) {
		LogUtil.debug("WeChatSocialHelper -> shareImage():imageFilePath = " + imageFilePath);
		LogUtil.debug("WeChatSocialHelper -> shareImage():isTimelineCb = " + isTimelineCb);
		if (isReady()) {
			if (FormatUtil.isEmpty(imageFilePath)) {
				return;
			}
			File file = new File(imageFilePath);
			// Missing paths and directories return silently, before any callback is stored.
			if (!file.exists() || !file.isFile()) {
				return;
			}
			initWeChat(activity);
			if (checkInstallation()) {
				mWeChatShareCallback = callback;
				// 创建分享内容对象
				WXImageObject imageObject = new WXImageObject();
				// The full image is passed by path; the bitmap decoded below only feeds the
				// thumbnail.
				imageObject.setImagePath(imageFilePath);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;
				Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
				// If the file cannot be decoded, nothing is sent, although the callback has
				// already replaced the previous one.
				if (bmp == null) {
					return;
				}
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				// The full-size decode is released as soon as the thumbnail exists, unless scaling
				// returned the same object.
				if (thumb != bmp) {
					bmp.recycle();
				}
				// Passes true because this method created thumb and owns it.
				msg.thumbData = ImageUtil.bitmapToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				mIWXAPI.sendReq(req);
			} else {
				Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 分享语音到微信
	 *
	 * @param title           音乐标题
	 * @param description     音乐描述
	 * @param thumbBitmap     缩略图的Bitmap
	 * @param mediaUrl        音乐链接
	 * @param isLowBandUrl     是否为低带宽URL地址
	 * @param isTimelineCb     是否为朋友圈调用
	 */
	public void shareSound(String title, String description, Bitmap thumbBitmap, String mediaUrl, boolean isLowBandUrl, boolean isTimelineCb) {
		// 创建多媒体对象，初始化一个 WXMusicObject，填写url
		if (isLowBandUrl) {
			WXMusicObject music = new WXMusicObject();
			music.musicLowBandUrl = mediaUrl;
			// 用 WXMediaMessage 包装 WXMusicObject 对象, 填写标题、描述、缩略图, 构成可供发送的消息对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			msg.thumbData = ImageUtil.bitmapToByteArray(thumbBitmap, true);
			// 构造一个 Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			mIWXAPI.sendReq(req);
		} else {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = mediaUrl;
			// 用 WXMediaMessage 包装 WXMusicObject 对象, 填写标题、描述、缩略图, 构成可供发送的消息对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			msg.thumbData = ImageUtil.bitmapToByteArray(thumbBitmap, true);
			// 构造一个 Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			mIWXAPI.sendReq(req);
		}
	}

	/**
	 * 分享视频到微信
	 *
	 * @param title           视频标题
	 * @param description     视频描述
	 * @param thumbBitmap     缩略图的Bitmap
	 * @param mediaUrl        视频链接
	 * @param isLowBandUrl     是否为低带宽URL地址
	 * @param isTimelineCb     是否为朋友圈调用
	 */
	public void shareVideo(String title, String description, Bitmap thumbBitmap, String mediaUrl, boolean isLowBandUrl, boolean isTimelineCb) {
		// Works like shareSound: the flag picks videoLowBandUrl or videoUrl, and the media object
		// is given through the WXMediaMessage constructor. It relies on the same earlier mIWXAPI
		// and on the share callback that was stored last.
		if (isLowBandUrl) {
			WXVideoObject video = new WXVideoObject();
			video.videoLowBandUrl = mediaUrl;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			msg.thumbData = ImageUtil.bitmapToByteArray(thumbBitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			mIWXAPI.sendReq(req);
		} else {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = mediaUrl;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			msg.thumbData = ImageUtil.bitmapToByteArray(thumbBitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			mIWXAPI.sendReq(req);
		}
	}

	/**
	 * 分享微网页/链接到微信
	 *
	 * @param activity       Activity
	 * @param title          网页标题
	 * @param text           网页描述
	 * @param thumbFilePath  缩略图
	 * @param url            分享地址
	 * @param isTimelineCb    是否为朋友圈调用
	 * @param callback       分享回调
	 */
	public void shareLink(Activity activity, String title, String text, String thumbFilePath, String url, boolean isTimelineCb, final WeChatShareCallback callback) {
		LogUtil.debug("WeChatSocialHelper -> shareLink():title = " + title);
		LogUtil.debug("WeChatSocialHelper -> shareLink():text = " + text);
		LogUtil.debug("WeChatSocialHelper -> shareLink():imageFilePath = " + thumbFilePath);
		LogUtil.debug("WeChatSocialHelper -> shareLink():url = " + url);
		LogUtil.debug("WeChatSocialHelper -> shareLink():isTimelineCb = " + isTimelineCb);
		// Null or empty title and text become empty strings; only a missing url stops the share.
		if (FormatUtil.isEmpty(title)) {
			title = "";
		}
		if (FormatUtil.isEmpty(text)) {
			text = "";
		}
		if (FormatUtil.isEmpty(url)) {
			return;
		}
		// initWeChat creates the API only when the helper is ready; this method itself checks
		// neither readiness nor installation.
		initWeChat(activity);
		mWeChatShareCallback = callback;
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = text;
		// 填充缩略图（未指定缩略图或缩略图无法读取时使用应用图标）
		msg.thumbData = ImageUtil.bitmapToByteArray(ImageUtil.thumbnail(thumbFilePath, THUMB_SIZE), true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the type name plus a millisecond timestamp, built by
		// buildTransaction.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		mIWXAPI.sendReq(req);
	}

	/**
	 * 设置是否需要登出
	 *
	 * @param need boolean
	 */
	public void setNeedLogout(boolean need) {
		// The flag is only read back by isNeedLogout and cleared when requestLogin sends a
		// request; nothing else in this class acts on it.
		isNeedLogout = need;
	}

	/**
	 * 检查是否需要登出
	 *
	 * @return boolean
	 */
	public boolean isNeedLogout() {
		return isNeedLogout;
	}

	/**
	 * 返回 mIWXAPI
	 *
	 * @return IWXAPI
	 */
	public IWXAPI getIWXAPI() {
		return mIWXAPI;
	}

	/**
	 * 返回 mWeChatSignInCallback
	 *
	 * @return WeChatSignInCallback
	 */
	public WeChatSignInCallback getWeChatSignInCallback() {
		return mWeChatSignInCallback;
	}

	/**
	 * 校验登录回调中的 state 是否与本次登录请求一致
	 *
	 * @param state 回调返回的 state
	 * @return boolean
	 */
	public boolean checkSignInState(String state) {
		// A match needs a pending state from requestLogin, so a null stored state fails even when
		// the argument is also null. Clearing the stored state on every call means each request's
		// state can be used only once.
		boolean matched = mSignInState != null && mSignInState.equals(state);
		mSignInState = null;
		return matched;
	}

	/**
	 * 返回 mWeChatShareCallback
	 *
	 * @return WeChatShareCallback
	 */
	public WeChatShareCallback getWeChatShareCallback() {
		return mWeChatShareCallback;
	}

	/**
	 * 检查手机上是否安装了微信
	 */
	private boolean checkInstallation() {
		// Returns false before initWeChat has created the API, and callers treat that the same as
		// WeChat not being installed.
		if (mIWXAPI != null) {
			return mIWXAPI.isWXAppInstalled();
		} else {
			return false;
		}
	}

	/**
	 * 初始化微信登录分享功能
	 *
	 * @param activity Activity
	 */
	private void initWeChat(Activity activity) {
		if (isReady()) {
			// The API is created and registered once with the configured app id and then reused.
			// The activity from the first call is the one passed to createWXAPI.
			if (mIWXAPI == null) {
				mIWXAPI = WXAPIFactory.createWXAPI(activity, Settings.wxAppId);
				mIWXAPI.registerApp(Settings.wxAppId);
			}
			// The reset followed by the zero check leaves THUMB_SIZE at 150 after every call.
			THUMB_SIZE = 0;
			if (THUMB_SIZE == 0) {
				THUMB_SIZE = 150;
			}
		}
	}

	/**
	 * 构建请求传递唯一标识
	 *
	 * @param type String
	 * @return String
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "img" with a clock reading of
		// 12345 gives "img12345". A null type yields the digits alone. Two requests of the same
		// type within one millisecond would get the same value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 微信登录回调
	 */
	public interface WeChatSignInCallback {

		/**
		 * 登录成功
		 *
		 * @param code 授权凭证
		 */
		void onSuccess(String code);

		/**
		 * 登录取消
		 */
		void onCancel();

		/**
		 * 登录失败
		 *
		 * @param code    错误码
		 * @param message 错误信息
		 */
		void onError(int code, String message);

	}

	/**
	 * 请求微信授权信息回调
	 */
	public interface RequestAccessTokenCallback {

		/**
		 * 请求返回了微信授权凭证和OpenId
		 *
		 * @param accessToken 微信授权凭证
		 * @param openId      OpenId
		 */
		void onResponse(String accessToken, String openId);

	}

	/**
	 * 请求微信用户信息回调
	 */
	public interface RequestUserInfoCallback {

		/**
		 * 请求返回了微信用户相关信息
		 * @param nickname     玩家微信昵称
		 * @param sex          玩家微信性别
		 * @param headImageUrl 玩家微信头像
		 */
		void onResponse(String nickname, int sex, String headImageUrl);

	}

	/**
	 * 微信分享回调
	 */
	public interface WeChatShareCallback {

		/**
		 * 分享成功
		 */
		void onSuccess();

		/**
		 * 分享取消
		 */
		void onCancel();

		/**
		 * 分享失败
		 *
		 * @param code    错误码
		 * @param message 错误信息
		 */
		void onError(int code, String message);

	}
}
