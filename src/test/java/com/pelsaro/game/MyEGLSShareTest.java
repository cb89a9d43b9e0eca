/*
 * Checks sharing from the game to WeChat, QQ, Weibo, Twitter and LINE through MyEGLS and
 * EglsPlatform.Social, using SDK test doubles that keep their last request in static fields. Setup
 * starts the local EglsServer, resets the three share-helper singletons, starts the game and
 * installs a proxy SDKActionHandler that records each onHandleShare report. A WeChat share
 * completes only when the test builds the WXEntryActivity that the share started. QQ and Weibo
 * shares complete when the test hands the started-for-result intent back with RESULT_OK. Teardown
 * resets the singletons again.
 */
package com.pelsaro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.wechat.WeChatSocialEntryActivity;
import com.norlavex.support.wechat.WeChatSocialHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.twitter.TwitterSDK;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyEGLSShareTest {

    /**
     * The link carries a query string. The tests compare it unchanged at each SDK and, for LINE,
     * URL-encoded.
     */
    private static final String LINK = "https://game.example/invite?from=42";

    /** onHandleShare's reports, as "status channel". */
    private final List<String> shares = new ArrayList<>();
    private AppActivity game;

    @Before
    public void startGame() throws Exception {
        EglsServer.start(TestPlatform.PORT);
        newChannelHelpers();
        game = TestPlatform.start();
        // A dynamic proxy implements the handler. Only onHandleShare is recorded, as its first two
        // arguments joined by a space; every other method is ignored and returns null.
        EglsPlatform.setSDKActionHandler((SDKActionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SDKActionHandler.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onHandleShare")) {
                            shares.add(args[0] + " " + args[1]);
                        }
                        return null;
                    }
                }));
        // The WeChat double's last request is static, so it is cleared here to keep one test's
        // request out of the next; shareFailsWhileWeChatIsNotReady relies on it being null.
        WXAPIFactory.lastRequest = null;
    }

    @After
    public void stop() throws Exception {
        TestPlatform.awaitLoaders();
        newChannelHelpers();
        EglsServer.stop();
    }

    /** The share helpers are singletons that keep the activity they were used with. */
    private static void newChannelHelpers() throws Exception {
        // Clearing each private static instance field drops the helper together with the activity
        // it kept.
        for (Class<?> type : new Class<?>[] {WeChatSocialHelper.class, TencentHelper.class, WeiBoHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** What a WeChat build's manifest gives: the helper reads the id and secret when it checks its state. */
    private void weChatReady() {
        Settings.wxAppId = "wx0123456789abcdef";
        Settings.wxSecret = "wx-secret";
        WeChatSocialHelper.getInstance().checkState(game);
    }

    /** WeChat answers at the app's WXEntryActivity. */
    private void weChatAnswers() {
        // Robolectric's getNextStartedActivity also removes the intent from the queue, so each
        // share's answer is taken once.
        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(game.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // Starting the entry activity with that intent delivers WeChat's answer to the helper; the
        // tests check the share report only after this step.
        Robolectric.buildActivity(WeChatSocialEntryActivity.class, answer).setup();
    }

    @Test
    public void linkSharedFromTheGameReachesWeChat() {
        weChatReady();
        MyEGLS.shareLink(LINK);
        weChatAnswers();

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Exactly one report is expected, given as status then channel.
        assertEquals(Arrays.asList("0 4"), shares);
    }

    @Test
    public void imageSharedFromTheGameReachesWeChatAsAFile() throws Exception {
        weChatReady();
        // The picture is written to a real PNG file in the cache directory, so shareImage gets the
        // path of an existing file.
        File shot = new File(game.getCacheDir(), "shot.png");
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyEGLS.shareImage(shot.getPath());
        weChatAnswers();

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // An image given as a path reaches WeChat as that same path rather than as bytes, while a
        // thumbnail is still built for the message.
        String sent = ((WXImageObject) req.message.mediaObject).imagePath;
        assertEquals(shot.getPath(), sent);
        assertTrue(new File(sent).isFile());
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(Arrays.asList("0 4"), shares);
    }

    @Test
    public void shareFailsWhileWeChatIsNotReady() {
        // Without weChatReady no request is sent, and the single report carries a different status
        // from the successful WeChat shares.
        MyEGLS.shareLink(LINK);

        assertNull(WXAPIFactory.lastRequest);
        assertEquals(Arrays.asList("2 4"), shares);
    }

    @Test
    public void aLinkShareLeavesTheAppIconWhole() {
        // A device gives a PNG launcher icon as a BitmapDrawable; the thumbnail is made from it.
        Bitmap icon = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        // The icon is wrapped in a BitmapDrawable the test builds itself, so it keeps the bitmap
        // and can check afterwards that making the thumbnail did not recycle it.
        Settings.appIconDrawable = new BitmapDrawable(game.getResources(), icon);
        weChatReady();
        MyEGLS.shareLink(LINK);
        weChatAnswers();

        assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastRequest).message.thumbData.length > 0);
        assertFalse(icon.isRecycled());
    }

    @Test
    public void qqAndWeiboAnswerTheShareTheGameStarted() {
        // QQ and Weibo each need their id or key set before checkState, as WeChat does in
        // weChatReady.
        Settings.qqAppId = "1101234567";
        TencentHelper.getInstance().checkState(game);
        Settings.wbAppKey = "2045678901";
        WeiBoHelper.getInstance().checkState(game);

        // Only the link is given; the title, text and image arguments are empty.
        EglsPlatform.Social.channelShare(game, EglsPlatform.Social.CHANNEL_QQ, "", "", "", LINK, false);
        // QQ and Weibo start a screen for a result, so each share completes only once that result
        // comes back.
        returnResult();
        assertEquals(LINK, Tencent.lastShareParams.getString("targetUrl"));

        EglsPlatform.Social.channelShare(game, EglsPlatform.Social.CHANNEL_WEIBO, "", "", "", LINK, false);
        returnResult();
        assertEquals(LINK, ((WebpageObject) WbSdk.lastMessage.mediaObject).actionUrl);
        // Two reports arrive in call order, one per channel, each with the same status as the
        // successful WeChat shares.
        assertEquals(Arrays.asList("0 5", "0 7"), shares);
    }

    /** Weibo takes a link as a web page with a thumbnail, and shares from the activity that asks. */
    @Test
    public void weiboSharesALinkAsAWebPageFromTheActivityThatAsks() {
        Settings.wbAppKey = "2045678901";
        WeiBoHelper.getInstance().checkState(game);
        EglsPlatform.Social.channelShare(game, EglsPlatform.Social.CHANNEL_WEIBO, "", "", "", LINK, false);
        returnResult();
        assertNull(WbSdk.lastMessage.imageObject);
        assertTrue(WbSdk.lastMessage.mediaObject.thumbData.length > 0);

        // A second activity asks for the same share. The request must be started from that
        // activity and not from game, so the helper does not stay bound to the first activity it
        // was used with.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        EglsPlatform.Social.channelShare(next, EglsPlatform.Social.CHANNEL_WEIBO, "", "", "", LINK, false);
        assertNotNull(shadowOf(next).getNextStartedActivityForResult());
    }

    @Test
    public void aVideoSharedOnceWeChatIsReadyReachesWeChat() {
        weChatReady();
        // A video share is recorded at once, with no answer step.
        WeChatSocialHelper.getInstance().shareVideo("Trailer", "", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888),
                "https://game.example/trailer", false, false);

        WXMediaMessage message = ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message;
        assertEquals("https://game.example/trailer", ((WXVideoObject) message.mediaObject).videoUrl);
    }

    /** A thumbnail-sized picture goes with its data and its thumbnail, and stays the caller's. */
    @Test
    public void aPictureSharedToWeChatGoesWholeAndStaysTheCallers() {
        weChatReady();
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        WeChatSocialHelper.getInstance().shareImage(game, picture, false, null);

        WXMediaMessage message = ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message;
        assertTrue(((WXImageObject) message.mediaObject).imageData.length > 0);
        assertTrue(message.thumbData.length > 0);
        // The caller keeps ownership of the bitmap, so sending it must not recycle it.
        assertFalse(picture.isRecycled());
    }

    private void returnResult() {
        // Takes the intent the share started for a result from game and answers it with RESULT_OK
        // and an empty intent.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void twitterPostsTheImageAndReportsItShared() {
        // Twitter receives the image path and no link, and the share is reported right away
        // without a result step.
        EglsPlatform.Social.channelShare(game, EglsPlatform.Social.CHANNEL_TWITTER, "", "", "/sdcard/shot.png", "", false);

        assertEquals("/sdcard/shot.png", TwitterSDK.lastImagePath);
        assertNull(TwitterSDK.lastLink);
        assertEquals(Arrays.asList("0 10"), shares);
    }

    @Test
    public void lineSharesWithTheAppInstalledWithoutASignInChannel() throws Exception {
        // Installing a package under LINE's package name in the shadow package manager makes LINE
        // count as installed.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(game.getPackageManager()).installPackage(line);

        // No checkState comes first, unlike QQ and Weibo.
        EglsPlatform.Social.channelShare(game, EglsPlatform.Social.CHANNEL_LINE, "", "", "", LINK, false);

        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The link goes as URL-encoded text on LINE's msg/text URI, opened with a plain
        // ACTION_VIEW intent.
        assertEquals("line://msg/text/" + URLEncoder.encode(LINK, "UTF-8"), sent.getDataString());
        assertEquals(Arrays.asList("0 8"), shares);
    }
}
