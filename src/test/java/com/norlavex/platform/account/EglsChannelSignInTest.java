/*
 * Signs in through the third-party channels each publishment area offers and checks the uid, login
 * type and token the game receives. The channels' replies are fed in by hand: answerForResult
 * finds the activity started for a request code and gives it a result, answerGoogle and
 * answerWeChat wrap that, and Facebook's LoginManager is told its answer before the click. startIn
 * restarts the game in another area and forgetArea undoes it, and signedIn waits for a uid and
 * checks MyEGLS against EglsNative; these static helpers are shared with EglsChannelBindTest. The
 * server runs around every test, and the teardown resets the static switches these tests change.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.facebook.FacebookFriends;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.crunchyroll.CRSignInActivity;
import com.norlavex.support.google.signin.GoogleApiClientActivity;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EglsChannelSignInTest {

    /** The request codes the channels' own sign-in screens are opened with. */
    static final int GOOGLE = 9003, QQ = 11101, LINE = 99699;

    @Before
    public void startServer() throws Exception {
        // The channel replies still go through the server on TestPlatform.PORT, so it starts
        // before each test.
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void stopServer() {
        TestPlatform.awaitLoaders();
        EglsServer.stop();
        // Area, GamePlus, the Google user's choice and the Facebook friends list are static and
        // would reach the next test otherwise.
        forgetArea();
        EglsPlatform.isEnableGamePlusSignIn = false;
        GoogleSignIn.userChoice = GoogleSignIn.SUCCESS;
        FacebookFriends.setFriends(Collections.<FacebookFriends.Friend>emptyList());
    }

    /** TW: Google and Facebook on the first page, CrunchyRoll in its link, LINE among the channels of "switch account". */
    @Test
    public void theChannelsOfTwSignInAndTheSameUserKeepsItsUid() {
        // The manifest's own area is used here, with Google, Facebook, CrunchyRoll and LINE.
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.btn_signin_google).performClick();
        answerGoogle(signIn);
        // Type "2" is Google.
        String googleUid = signedIn("2");

        signIn = switchAccount(game);
        // Set before the click so the Facebook login answers with this user.
        LoginManager.answerWith("fb-token-1", "fb-user-1", "Facebook Player");
        signIn.findViewById(R.id.ib_signin_facebook).performClick();
        String facebookUid = signedIn("3");

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_cr).performClick();
        CRSignInActivity page = TestPlatform.next(signIn, CRSignInActivity.class);
        // The web view is the first child of the page's content root.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://localhost:" + TestPlatform.PORT + "/passport/crunchyroll", shadowOf(view).getLastLoadedUrl());
        // what the passport's CrunchyRoll page hands back once the user signed in
        ((CRSignInActivity) shadowOf(view).getJavascriptInterface("CRSignInCallback"))
                .onCallback("{\"code\":200,\"oauthToken\":\"cr-token.crfan.1\",\"userId\":\"cr.crfan\",\"sign\":\"cr-session.1\"}");
        // The bridge's reply with code 200 signs in with type "6".
        String crUid = signedIn("6");

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_line).performClick();
        // LINE's answer goes to the activity the sign-in screen started with request code LINE.
        answerForResult(signIn, LINE);
        String lineUid = signedIn("8");

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_google).performClick();
        answerGoogle(signIn);
        // The same Google user gets back its first uid.
        assertEquals(googleUid, signedIn("2"));
        // The set keeps size 4 only if no two of the four channels share a uid.
        assertEquals(4, new HashSet<>(Arrays.asList(googleUid, facebookUid, crUid, lineUid)).size());
    }

    /** CN: WeChat and QQ, on the first page and among the channels of "switch account". */
    @Test
    public void theChannelsOfCnSignInAndTheSameUserKeepsItsUid() {
        // Area 1 is the CN start with the WeChat and QQ app ids.
        AppActivity game = startIn(1);
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.ib_signin_wechat).performClick();
        answerWeChat(game);
        String weChatUid = signedIn("4");
        // a CN build asks for the real name next
        TestPlatform.next(game, EglsAuthenticationActivity.class);

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_qq).performClick();
        answerForResult(signIn, QQ);
        // Type "5" is QQ.
        String qqUid = signedIn("5");
        TestPlatform.next(game, EglsAuthenticationActivity.class);

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_wechat).performClick();
        answerWeChat(game);
        assertEquals(weChatUid, signedIn("4"));
        assertNotEquals(weChatUid, qqUid);
    }

    /** KR with GamePlus (the game's switch): the member's mobile number after the fixed 010. */
    @Test
    public void gamePlusOfKrSignsInAndTheSameMemberKeepsItsUid() {
        // Turned on before the start; the teardown turns it off again.
        EglsPlatform.isEnableGamePlusSignIn = true;
        AppActivity game = startIn(3);
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        ((EditText) signIn.findViewById(R.id.et_signin_input1)).setText("12345678");
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        // Type "9" is GamePlus.
        String uid = signedIn("9");

        MyEGLS.switchAccount();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        ((EditText) signIn.findViewById(R.id.et_signin_input1)).setText("12345678");
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        assertEquals(uid, signedIn("9"));

        // the next start signs the saved member in again, with its member id
        game = startIn(3);
        MyEGLS.login();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        assertEquals(uid, signedIn("9"));
    }

    @Test
    public void aCancelInTheChannelIsALoginCancel() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // CANCEL turns Google's answer into a cancel, which must reach the game as
        // SNS_LOGIN_CANCEL and close the sign-in screen.
        GoogleSignIn.userChoice = GoogleSignIn.CANCEL;
        signIn.findViewById(R.id.btn_signin_google).performClick();
        answerGoogle(signIn);
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_CANCEL);
        assertEquals("", MyEGLS.getUID());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void googleAnsweringWithoutAResultIsALoginCancel() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.btn_signin_google).performClick();
        // A null result intent is delivered as RESULT_CANCELED with no data.
        answerForResult(TestPlatform.next(signIn, GoogleApiClientActivity.class), GOOGLE, null);
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_CANCEL);
        assertEquals("", MyEGLS.getUID());
    }

    /** A picture of the CrunchyRoll page that fails leaves it open; a page of another site gets no bridge. */
    @Test
    public void theCrunchyRollPageKeepsItsBridgeToItsOwnSite() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.ib_signin_cr).performClick();
        CRSignInActivity page = TestPlatform.next(signIn, CRSignInActivity.class);
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A request whose isForMainFrame returns false and whose other methods return null.
        WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("isForMainFrame") ? false : null;
                    }
                });
        // An error for a request that is not the main frame must not close the page.
        client.onReceivedError(view, picture, null);
        assertFalse(page.isFinishing());

        // A link to another host drops the bridge; the passport path on the local port, with a
        // query, gets it again.
        client.shouldOverrideUrlLoading(view, "https://other.example/help");
        assertNull(shadowOf(view).getJavascriptInterface("CRSignInCallback"));
        client.shouldOverrideUrlLoading(view, "https://localhost:" + TestPlatform.PORT + "/passport/crunchyroll?retry=1");
        assertNotNull(shadowOf(view).getJavascriptInterface("CRSignInCallback"));
    }

    @Test
    public void aFacebookCancelIsALoginCancelAndItsErrorALoginFailure() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // Each answer, the cancel here and the error below, is set before the click that uses it.
        LoginManager.answerCancel();
        signIn.findViewById(R.id.btn_signin_facebook).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_CANCEL);

        // The cancel left no one signed in, so login() opens the sign-in screen again.
        MyEGLS.login();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        LoginManager.answerError("service unavailable");
        signIn.findViewById(R.id.btn_signin_facebook).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_FAILED);
        assertEquals("", MyEGLS.getUID());
    }

    @Test
    public void facebookSignInThroughMyEglsKeepsThePlayerNotAFriend() {
        // Friends are set so the check below can tell the player's own id and name from theirs.
        FacebookFriends.setFriends(Arrays.asList(
                new FacebookFriends.Friend("2001", "Ann", "http://graph.example/2001.jpg"),
                new FacebookFriends.Friend("2002", "Bob", "http://graph.example/2002.jpg")));
        LoginManager.answerWith("fb-token-9", "fb-user-9", "Facebook Player");
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.btn_signin_facebook).performClick();
        signedIn("3");
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);

        assertTrue(MyEGLS.isLogin());
        // MyEGLS keeps the player's own Facebook id and name; the sign-in gives no picture
        assertEquals("fbfb-user-9", MyEGLS.getFacebookId());
        assertEquals("Facebook Player", MyEGLS.getName());
        assertEquals("", MyEGLS.getAvatarURL());
    }

    /** After the server refuses the LINE token, "continue" with the LINE account asks LINE anew. */
    @Test
    public void aLineTokenFailureMakesTheNextLineSignInAskLineAgain() {
        AppActivity game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // A guest signs in first, so LINE is reached through switchAccount.
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        signedIn("0");
        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_line).performClick();
        answerForResult(signIn, LINE);
        String lineUid = signedIn("8");

        // the server's answer to a LINE sign-in, as the bridge reports it: the token is refused
        game.sendBroadcast(new Intent("com.norlavex.support.RECEIVER").setPackage(game.getPackageName())
                .putExtra("state", 1).putExtra("requestCode", Action.Request.LOGIN_THIRD_LINE.ordinal())
                .putExtra("responseCode", Action.Response.LOGIN_FAIL.ordinal()).putExtra("message", "token expired"));
        // Idles the main looper so the broadcast is handled before login() is called.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        MyEGLS.login();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        // Confirm on the saved LINE account has to start LINE again, which is why answerForResult
        // finds a new LINE request.
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        answerForResult(signIn, LINE);
        assertEquals(lineUid, signedIn("8"));
    }

    /** The game's start in a publishment area other than the manifest's, with the CN channels' app ids. */
    static AppActivity startIn(int area) {
        // startGame is used instead of TestPlatform.start so the area and app ids can be set
        // before MyEGLS.init is called.
        AppActivity game = TestPlatform.startGame();
        Settings.eglsPublishmentArea = area;
        Settings.wxAppId = "wx0000000000000001";
        Settings.wxSecret = "wxsecret";
        Settings.qqAppId = "1000000000";
        MyEGLS.init();
        // Returns only once Settings.passportUrl is no longer empty.
        TestPlatform.passPermissionScreen(game);
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Settings.passportUrl.isEmpty();
            }
        });
        return game;
    }

    /** Back to the manifest's area; the CN channels made ready by startIn(1) are dropped. */
    static void forgetArea() {
        // The area goes back to the value read from the manifest metadata.
        Settings.eglsPublishmentArea = AppUtil.getPublishmentArea(RuntimeEnvironment.getApplication());
        try {
            // Sets the static instance field of each of the three helpers to null by reflection.
            for (Class<?> type : new Class<?>[] {WeChatSocialHelper.class, TencentHelper.class, WeiBoHelper.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of leaving a helper in place.
            throw new AssertionError(e);
        }
    }

    /** "Switch account": the signed-in player's page, then the channels to choose from. */
    static EglsSignInActivity switchAccount(AppActivity game) {
        // switchAccount clears the uid, so the next signedIn waits for the new sign-in.
        MyEGLS.switchAccount();
        EglsSignInActivity signIn = TestPlatform.next(game, EglsSignInActivity.class);
        // The channel button leaves the signed-in player's page for the list of channels.
        signIn.findViewById(R.id.btn_signin_channel).performClick();
        return signIn;
    }

    static void answerGoogle(Activity from) {
        answerForResult(TestPlatform.next(from, GoogleApiClientActivity.class), GOOGLE);
    }

    /** WeChat answers at the app's WXEntryActivity. */
    static void answerWeChat(AppActivity game) {
        // The reply is the activity the application was asked to start next, built and set up as
        // WeChatSocialEntryActivity.
        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WeChatSocialEntryActivity.class, answer).setup();
    }

    /** The channel's own screen, opened for a result with its request code, answers as its stand-in's userChoice says. */
    static void answerForResult(Activity from, final int requestCode) {
        answerForResult(from, requestCode, new Intent());
    }

    /** The same, with the given result intent; none is what a screen left without an answer gives. */
    static void answerForResult(Activity from, final int requestCode, Intent data) {
        final ShadowActivity shadow = shadowOf(from);
        // A one-element array lets the condition hand the matching start out of the callable.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // every start is listed, the plain ones and the permission request too
                do {
                    // Starts with another request code are taken off the queue and dropped until a
                    // match appears.
                    started[0] = shadow.getNextStartedActivityForResult();
                } while (started[0] != null && started[0].requestCode != requestCode);
                return started[0] != null;
            }
        });
        // With data the result is RESULT_OK; null gives RESULT_CANCELED and no data.
        shadow.receiveResult(started[0].intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Waits for the game's onHandleLogin(0, token, uid, accountType) and checks it; returns the uid. */
    static String signedIn(String accountType) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An empty uid means no sign-in has reached the game yet.
                return !MyEGLS.getUID().isEmpty();
            }
        });
        // Login type, uid and token have to agree between MyEGLS and EglsNative.
        assertEquals(accountType, MyEGLS.getLoginType());
        assertEquals(EglsNative.getUserId(), MyEGLS.getUID());
        assertEquals(EglsNative.getUserToken(), MyEGLS.getToken());
        return MyEGLS.getUID();
    }
}
