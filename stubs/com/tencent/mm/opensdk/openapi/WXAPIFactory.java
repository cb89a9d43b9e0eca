// Stand-in for the WeChat OpenSDK (a sign-in and share service that can't run here): the API factory and its test hooks.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * "WeChat" is the test: sendReq keeps the request in lastRequest and, as WeChat does, answers by
 * starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent hands the answer on.
 * userChoice says what the user does, userName who signs in (the auth code names the same openid
 * for the same name), installed whether WeChat counts as installed.
 */
public final class WXAPIFactory {
    public static final int SUCCESS = 0, CANCEL = 1, ERROR = 2;
    /** Test hook: what the user does in WeChat (SUCCESS, CANCEL or ERROR). */
    public static int userChoice = SUCCESS;
    /** Test hook: who signs in. */
    public static String userName = "wx_player";
    /** Test hook: whether WeChat counts as installed. */
    public static boolean installed = true;
    /** The last request sent to WeChat. */
    public static BaseReq lastRequest;

    private static int issued;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || registeredAppId == null) {
                return false;
            }
            lastRequest = req;
            Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wx_type", req.getType()).putExtra("wx_transaction", req.transaction);
            if (userChoice == SUCCESS) {
                answer.putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    String openId = "o" + UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                    issued++;
                    answer.putExtra("wx_code", "wx-code." + openId + "." + issued).putExtra("wx_state", ((SendAuth.Req) req).state);
                }
            } else if (userChoice == CANCEL) {
                answer.putExtra("wx_errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                answer.putExtra("wx_errCode", BaseResp.ErrCode.ERR_COMM).putExtra("wx_errStr", "request failed");
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_type")) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra("wx_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra("wx_errStr");
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
