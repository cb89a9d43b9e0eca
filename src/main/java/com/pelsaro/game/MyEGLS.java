/*
 * Bridges the game to the platform SDK for login, account switching, sharing, Facebook invites,
 * purchases and event tracking, keeping the signed-in player's data in static fields. init has to
 * run first: it installs the one action handler whose login callback fills the token, uid,
 * nickname, account type and Facebook id. The same handler's purchase callback reports through the
 * shared instance and the Payment events it inherits. login, switchAccount and logout clear those
 * fields before calling the SDK, so the getters return empty strings until the next successful
 * login callback. Results reach the game as GameEvent messages rather than as return values.
 */
package com.pelsaro.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.BuildConfig;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookInvitedFriend;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.elive.dushen.gp.R;
import com.pelsaro.payment.Payment;

import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEGLS extends Payment{

      public static final String TAG = "EGLS";
    /**
     * Stays true until a login callback reports success; switchAccount uses it to fall back to a
     * plain login when no account has signed in yet.
     */
    private static Boolean isFirstLogin = true;
    private static String loginType;
    private static String eglsToken;
    private static String eglsUid;
    private static String nickname;
    private static String fbUid;
    private static String inviteArrayString;
    private static String headImage;
    /**
     * Created on first use by getInstance; the purchase callbacks report through it, so the
     * Payment state they change (curProductInfo, lastReceipt, lastError) is this object's.
     */
    private static MyEGLS _instance = null;

    public static MyEGLS getInstance() {
        if (_instance == null) {
            _instance = new MyEGLS();
        }
        return _instance;
    }

    /**
     * Registers the handler whose callbacks deliver init, login and purchase results; without this
     * call none of the session fields or payment events below are ever filled.
     */
    public static void init() {
        int version = -1;

        try {
            PackageInfo info = AppActivity.activity.getPackageManager().getPackageInfo(AppActivity.activity.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        EglsPlatform.Config.addFlavorsBasePackage(BuildConfig.class.getPackage().getName());


        // 设置SDK动作处理器 (SDK完成动作的回调)
            EglsPlatform.setSDKActionHandler(new SDKActionHandler() {

                @Override
                public void onAdClose() {

                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdSkip() {

                }

                @Override
                public void onAdError() {

                }

                @Override
                public void onHandleInit(int init, String errorMsg) {
                    // 0 means the SDK started; any other code logs the message and closes the
                    // activity, so the game does not go on without the SDK.
                    if (init == 0) {
                            Log.d(TAG,"EGLS SDK INIT SUCCESS");
                    } else {
                            Log.d(TAG,"EGLS SDK INIT FAIL");
                            Log.d("msg",errorMsg);
                            AppActivity.activity.finish();
                    }
                }

                @Override
                public void onHandleExit(boolean isConfirm) {


                }

                @Override
                public void onHandleLogout() {

                }

                @Override
                public void onHandleProfile(int status, String errorMsg) {

                }

                /**
                 *
                 * 分享回调
                 */
                @Override
                public void onHandleShare(int status, int channelId, String msg)
                {

                }

                @Override
                public void onHandleAgreement(boolean selected) {

                }

                @Override
                public void onHandleAppsFlyerData(int status, int channelId, Map<String, String> conversionData) {

                }

                @Override
                public void onHandleChannelBind(int status, String bindChannelType, String bindChannelName, String errorMsg) {

                }



                @Override
                public void onHandleTokenFailure() {
                }

                @Override
                public void onHandleLogin(int status, String token, String gameUserId, String accountType, String nickName, String errorMsg) {

                    // Status 0 stores the session, 1 and 2 only tell the game of a cancel or a
                    // failure, and any other status sends no event at all.
                    switch (status){
                        case  0:
                            // Cleared on the first success, so later switchAccount calls use the
                            // SDK's switch flow instead of a fresh login.
                            isFirstLogin = false;
                            // A missing type is stored as "1", so loginType is never null after a
                            // successful login and the equalsIgnoreCase call below cannot throw.
                            if (accountType == null){
                                accountType  = "1";
                            }

                            Log.d(TAG,"loginSuccess : " + "uid" + gameUserId  + "nickName" + nickName+ "accountType：" + accountType);
                            loginType = accountType;
                            eglsToken = token;
                            eglsUid = gameUserId;
                            // For type "3" the SDK's nickName is the player's Facebook name.
                            nickname = nickName;
                            // Only type "3" has a Facebook id, the signed-in account's channel
                            // uid, and isLogin is true only for this type.
                            if(accountType.equalsIgnoreCase("3")){
                                // Prefixed with "fb" in the same way as the invite ids built in
                                // facebookInvite, so channel uid 123 becomes "fb123".
                                fbUid = "fb" + EglsPlatformHelper.getInstance().getSavedAccount().getChannelUid();
                            }
                            // Sent only after every field is set, so a listener that reads the
                            // getters sees the new session.
                            GameEvent.send(GameEvent.SNS_LOGIN_OK);
                            break;
                        case 1:

                            GameEvent.send(GameEvent.SNS_LOGIN_CANCEL);
                            break;
                        case 2:
                            GameEvent.send(GameEvent.SNS_LOGIN_FAILED);
                            break;



                    }
                }

                @Override
                public void onHandlePurchase(int status, TradeInfo result, String errorMsg) {
                    // 0 is paid, 1 is cancel and 2 is failure.
                    switch (status) {
                        case 0:
                            // sendSuccess passes an empty string, so lastReceipt becomes "" and
                            // nothing from result is kept.
                            getInstance().sendSuccess();
                            break;
                        case 1:
                            getInstance().sendCancel();
                            break;
                        case 2:
                            getInstance().sendFailure();
                            break;
                    }
                }
            });
    }








    /**
     * Clears the old session first, so until onHandleLogin fires the getters return empty strings.
     */
    public static   void login() {
        clearInfo();
        Log.d(TAG,"login");
    EglsPlatform.Account.eglsLogin(AppActivity.activity, EglsPlatform.LOGIN_MODE_AUTO);
}

    public static   void switchAccount() {
        clearInfo();
        // Before any successful login there is no account to switch from, so a normal login runs
        // instead.
        if (!isFirstLogin) {
            EglsPlatform.Account.eglsSwitch(AppActivity.activity);
        }else{
            login();
        }
    }

    /**
     * Only the local fields are cleared here; onHandleLogout is empty, so the game gets no event
     * for a logout.
     */
    public static   void logout() {
        clearInfo();
        EglsPlatform.Account.eglsLogout();
    }

    // 分享链接
    public static   void shareLink(String link) {
        // Both share methods send to the WeChat channel; shareLink fills only the sixth argument
        // and shareImage only the fifth, leaving the rest empty. Their outcome arrives in
        // onHandleShare, which does nothing.
        EglsPlatform.Social.channelShare(AppActivity.activity, EglsPlatform.Social.CHANNEL_WECHAT, "", "", "", link, false);
    }

    public static   void shareImage(String path) {
        EglsPlatform.Social.channelShare(AppActivity.activity, EglsPlatform.Social.CHANNEL_WECHAT, "", "", path, "", false);
    }

    public static   void facebookInvite() {
        // Reset before the request, so a cancelled or failed invite leaves "[]" rather than an
        // earlier invite's list.
        inviteArrayString = "[]";
        EglsPlatform.Support.getFacebookHelper().requestGameInvitation(AppActivity.activity, AppActivity.context.getResources().getString(R.string.facebook_title), AppActivity.context.getResources().getString(R.string.facebook_message), new FacebookHelper.FacebookGameInvitationCallback()
        {
            @Override
            public void onSuccess(List<FacebookInvitedFriend> invitedFriends)
            {
                JSONArray targetArray = new JSONArray();
                // Builds [{"id":"fb<uid>","name":<nickname>}, ...]; a JSON error on any one friend
                // drops the whole list and reports failure.
                for(FacebookInvitedFriend friend : invitedFriends) {
                    JSONObject invitedFriendObject = new JSONObject();
                    try {
                        invitedFriendObject.put("id", "fb" + friend.getUid());
                        invitedFriendObject.put("name", friend.getNickName());
                        targetArray.put(invitedFriendObject);
                        Log.d(TAG,"targetArray.length:" + targetArray.length());
                    } catch (JSONException e) {
                        GameEvent.send(GameEvent.SNS_INVITE_FAILED);
                        return;
                    }
                }
                // An empty friend list also counts as failure, and inviteArrayString then stays
                // "[]".
                if(targetArray.length() > 0){
                    inviteArrayString =  targetArray.toString();
                    Log.d(TAG,"inviteArrayString" + inviteArrayString);
                    GameEvent.send(GameEvent.SNS_INVITE_SUCCESS);
                    Log.d(TAG,"邀请成功客户端回调:" );
                }else {
                    Log.d(TAG,"邀请失败客户端回调:" );
                    GameEvent.send(GameEvent.SNS_INVITE_FAILED);
                }
            }
            @Override
            public void onCancel()
            {
                GameEvent.send(GameEvent.SNS_INVITE_CANCEL);
            }
            @Override
            public void onError(String errorMsg)
            {
                GameEvent.send(GameEvent.SNS_INVITE_FAILED);
            }
        });

    }


    /**
     * Maps the method name to the SDK type: "GooglePlay" is 0, "TYPE_FLAG_EB" 3 and "MyCard" 1,
     * and any other name keeps the default 0. paymentMethodType must not be null, since equals is
     * called on it. The result comes back through onHandlePurchase.
     */
    public static   void applePurchase(String id,String name,String price,String orderId,String paymentMethodType){
        int type = 0;
        System.out.println("类型----》"+paymentMethodType);
        if(paymentMethodType.equals("GooglePlay")){
            type = 0;
        }else if(paymentMethodType.equals("TYPE_FLAG_EB")){
            type = 3;
        }else if(paymentMethodType.equals("MyCard")){
            type = 1;
        }
        EglsPlatform.Payment.eglsPurchase(AppActivity.activity, id, name, price, orderId, type);

    }

    /**
     * Null before the first invite, then "[]" from the start of each invite until a non-empty
     * success replaces it.
     */
    public static String getInviteArrayString(){
        return  inviteArrayString;
    }
    public static String getUID()
    {
        return eglsUid;
    }
    public static String getName()
    {
        return nickname;
    }
    public static String getAvatarURL()
    {
        return headImage;
    }
    public static String getToken()
    {
        return eglsToken;
    }
    public static String getFacebookId() {
        return fbUid;
    }
    public static String getLoginType() {
        return loginType;
    }

    /**
     * Sets empty strings rather than null, so after the first clear the getters stop returning
     * null; headImage is only ever set here.
     */
    public static void clearInfo()
    {
        eglsToken = "";
        eglsUid = "";
        nickname = "";
        fbUid = "";
        headImage = "";
        loginType = "";
    }

    /**
     * Uses equals, so only the exact string "3" counts; before any login loginType is null and the
     * result is false.
     */
    public static boolean isLogin()
    {
        return "3".equals(loginType);
    }

    /**
     * Both load-tracking calls send a custom tracker event with no parameters.
     */
    public static void FirstLoadStart()
    {
        EglsTracker.trackEventCustom("event_one_load_start",null);
    }

    public static void FirstLoadComplete()
    {
        EglsTracker.trackEventCustom("event_one_load_complete",null);
    }


    /**
     * Helpers called from the handler in init that map SDK purchase statuses onto the inherited
     * Payment events.
     */
    private void sendFailure()
    {
        sendEventFailure();
    }
    private void sendSuccess()
    {
        sendEventSuccess("");
    }
    public void sendCancel()
    {
        sendEventCancel();
    }
}
