/*
 * Receives the WeChat SDK's callbacks in an Activity and routes each response to the sign-in or
 * share callback held by the WeChatSocialHelper singleton. Both onCreate and onNewIntent hand the
 * current intent to the helper's IWXAPI, whose handleIntent dispatches back into onReq or onResp.
 * The activity finishes at once if the API was never created or the intent was not handled. onResp
 * splits on response type: SENDAUTH responses go to sign-in handling, which first checks the
 * returned state against the helper's pending login state. Every other type is treated as a share
 * result, and the activity then finishes.
 */
package com.norlavex.support.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信请求回调处理类Activity
 */
public class WeChatSocialEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * 构建
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API exists only after the helper's initWeChat has run in this process; without it
		// there is nothing to dispatch to, so the activity closes.
		if (null != WeChatSocialHelper.getInstance().getIWXAPI()) {
			if (!WeChatSocialHelper.getInstance().getIWXAPI().handleIntent(this.getIntent(), this)) {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * onNewIntent
	 *
	 * @param intent Intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent below return the new intent rather than the
		// one that first created the activity.
		setIntent(intent);
		if (null != WeChatSocialHelper.getInstance().getIWXAPI()) {
			if (!WeChatSocialHelper.getInstance().getIWXAPI().handleIntent(this.getIntent(), this)) {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 请求处理
	 *
	 * @param baseReq BaseReq
	 */
	@Override
	public void onReq(BaseReq baseReq) {
		LogUtil.debug("WeChatSocialEntryActivity -> onReq():type = " + baseReq.getType());
		// Requests from WeChat are only logged; every branch does nothing, and the activity stays
		// open because onReq does not call finish.
		switch (baseReq.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				break;
			default:
				break;
		}
	}

	/**
	 * 响应处理
	 *
	 * @param baseResp BaseResp
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		LogUtil.debug("WeChatSocialEntryActivity -> onResp():type = " + baseResp.getType());
		// Any type other than COMMAND_SENDAUTH, not just share results, is routed to the share
		// handler.
		if (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
			onShareResponse(baseResp);
		} else {
			onSignInResponse(baseResp);
		}
		finish();
	}

	/**
	 * 登录请求回调
	 *
	 * @param baseResp BaseResp
	 */
	private void onSignInResponse(BaseResp baseResp) {
		// The cast holds because only SENDAUTH responses reach this method.
		SendAuth.Resp resp = (SendAuth.Resp) baseResp;
		LogUtil.debug("WeChatSocialEntryActivity -> onSignInResponse():errCode = " + baseResp.errCode);
		LogUtil.debug("WeChatSocialEntryActivity -> onSignInResponse():authCode = " + resp.code);
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// checkSignInState clears the pending state on every call, so a second response
				// for the same request is rejected. A mismatch is reported as ERR_AUTH_DENIED with
				// the message "state mismatch", and onSuccess is skipped.
				if (!WeChatSocialHelper.getInstance().checkSignInState(resp.state)) {
					if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
						WeChatSocialHelper.getInstance().getWeChatSignInCallback().onError(BaseResp.ErrCode.ERR_AUTH_DENIED, "state mismatch");
					}
					break;
				}
				if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatSignInCallback().onSuccess(resp.code);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatSignInCallback().onCancel();
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_BAN:
			case BaseResp.ErrCode.ERR_COMM:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if (WeChatSocialHelper.getInstance().getWeChatSignInCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatSignInCallback().onError(baseResp.errCode, baseResp.errStr);
				}
				break;
			// Error codes outside those listed reach no callback.
			default:
				break;
		}
	}

	/**
	 * 分享微信回调
	 *
	 * @param baseResp BaseResp
	 */
	private void onShareResponse(BaseResp baseResp) {
		LogUtil.debug("WeChatSocialEntryActivity -> onShareResponse():errCode = " + baseResp.errCode);
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatShareCallback().onSuccess();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatShareCallback().onCancel();
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_BAN:
			case BaseResp.ErrCode.ERR_COMM:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if (WeChatSocialHelper.getInstance().getWeChatShareCallback() != null) {
					WeChatSocialHelper.getInstance().getWeChatShareCallback().onError(baseResp.errCode, baseResp.errStr);
				}
				break;
			default:
				break;
		}
	}

}
