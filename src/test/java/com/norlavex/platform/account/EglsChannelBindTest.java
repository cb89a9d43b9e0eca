/*
 * Binds a signed-in guest to a channel user or to a mail account and checks that the bound channel
 * or mail later signs in with the guest's uid. recordBinds wraps the game's SDKActionHandler in a
 * proxy that logs each onHandleChannelBind as "status type" in binds, keeps its message, and
 * forwards every call so the game's own handling still runs. The start, channel answers and
 * sign-in waits come from EglsChannelSignInTest's static helpers, and waitForBinds waits for the
 * list to reach a size. recordBinds reads the handler EglsSupport holds at that moment, so tests
 * call it after starting the game.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.EglsChannelSignInTest.answerGoogle;
import static com.norlavex.platform.account.EglsChannelSignInTest.answerWeChat;
import static com.norlavex.platform.account.EglsChannelSignInTest.signedIn;
import static com.norlavex.platform.account.EglsChannelSignInTest.startIn;
import static com.norlavex.platform.account.EglsChannelSignInTest.switchAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.server.EglsServer;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKActionHandler;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EglsChannelBindTest {

    /** What the game got from onHandleChannelBind: "status type", and the last message. */
    private final List<String> binds = new ArrayList<>();
    /**
     * Overwritten by each bind report; tests read it after the last one.
     */
    private String bindMessage;

    @Before
    public void startServer() throws Exception {
        // The server must be up on TestPlatform.PORT before any screen sends a request.
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void stopServer() {
        TestPlatform.awaitLoaders();
        EglsServer.stop();
        EglsChannelSignInTest.forgetArea();
        GoogleSignIn.userName = "player@example.com";
    }

    /**
     * The Google user already owns an account from its own sign-in, so binding it reports status 3
     * for type 2, while the new Facebook user binds with status 0 for type 3.
     */
    @Test
    public void aGuestBindsAChannelUserNotBoundElsewhereAndSignsInThroughIt() {
        AppActivity game = TestPlatform.start();
        recordBinds();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // Stays set for the bind below, so the bind tries the same Google user that signed in
        // here.
        GoogleSignIn.userName = "owner@example.com";
        signIn.findViewById(R.id.btn_signin_google).performClick();
        answerGoogle(signIn);
        signedIn("2");
        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_guest).performClick();
        // Login type "0" is the guest sign-in.
        String guestUid = signedIn("0");

        EglsChannelBindActivity bind = openBind(game);
        bind.findViewById(R.id.ib_guestbind_google).performClick();
        answerGoogle(bind);
        waitForBinds(1);
        assertEquals("3 2", binds.get(0));
        assertTrue(bind.isFinishing());

        bind = openBind(game);
        // The Facebook answer is set before the click that asks for it.
        LoginManager.answerWith("fb-token-7", "fb-user-7", "Facebook Player");
        bind.findViewById(R.id.ib_guestbind_facebook).performClick();
        waitForBinds(2);
        assertEquals("0 3", binds.get(1));
        assertTrue(bind.isFinishing());

        signIn = switchAccount(game);
        signIn.findViewById(R.id.ib_signin_facebook).performClick();
        // Signing in with the bound Facebook user returns the guest's uid, which shows the bind
        // joined them.
        assertEquals(guestUid, signedIn("3"));

        bind = openBind(game);
        // Closing the bind screen reports status 1 with a null type, the third entry in binds.
        bind.findViewById(R.id.ib_guestbind_close).performClick();
        assertEquals(Arrays.asList("3 2", "0 3", "1 null"), binds);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aGuestBindsAMailWithItsCodeAPasswordAndTheAgreementAndSignsInWithIt() {
        final String mail = "guest.player@example.com";
        AppActivity game = TestPlatform.start();
        recordBinds();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // Confirm on the first page signs in as a guest.
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        String guestUid = signedIn("0");

        EglsChannelBindActivity bind = openBind(game);
        // Switches the bind screen to its mail form.
        bind.findViewById(R.id.ib_guestbind_egls).performClick();
        ((EditText) bind.findViewById(R.id.et_guestbind_input1)).setText(mail);
        bind.findViewById(R.id.asmstv_guestbind_getverifycode).performClick();
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EglsServer.lastVerifyCode(mail) != null;
            }
        });
        ((EditText) bind.findViewById(R.id.et_guestbind_input2)).setText(EglsServer.lastVerifyCode(mail));
        ((EditText) bind.findViewById(R.id.et_guestbind_input3)).setText("secret77");
        // After one click on the check box confirm leaves the screen open, after a second click it
        // closes it, so the first click turns the agreement off and the second turns it back on.
        bind.findViewById(R.id.ib_guestbind_check).performClick();
        bind.findViewById(R.id.btn_guestbind_confirm).performClick();
        assertFalse(bind.isFinishing());
        bind.findViewById(R.id.ib_guestbind_check).performClick();
        bind.findViewById(R.id.btn_guestbind_confirm).performClick();
        waitForBinds(1);
        // Status 0 for type 1, the mail bind.
        assertEquals("0 1", binds.get(0));
        assertTrue(bind.isFinishing());

        signIn = switchAccount(game);
        // The EGLS channel and then add lead to an empty account form, where the bound mail and
        // its password sign in as the guest's uid with type "1".
        signIn.findViewById(R.id.ib_signin_egls).performClick();
        signIn.findViewById(R.id.btn_signin_add).performClick();
        ((EditText) signIn.findViewById(R.id.et_signin_input1)).setText(mail);
        ((EditText) signIn.findViewById(R.id.et_signin_input3)).setText("secret77");
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        assertEquals(guestUid, signedIn("1"));
    }

    /** CN: the bind's WeChat user info answers on the main thread, where the screen closes. */
    @Test
    public void aCnGuestBindsWeChat() {
        // Area 1 is the CN start, which also sets the WeChat and QQ app ids.
        AppActivity game = startIn(1);
        recordBinds();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        signedIn("0");

        EglsChannelBindActivity bind = openBind(game);
        bind.findViewById(R.id.ib_guestbind_wechat).performClick();
        // answerWeChat delivers the activity the application was asked to start, so it runs after
        // the WeChat button.
        answerWeChat(game);
        waitForBinds(1);
        // Type 4 is WeChat, the same type signedIn expects for a WeChat sign-in.
        assertEquals("0 4", binds.get(0));
        assertTrue(bind.isFinishing());
    }

    /** KR offers Google and Facebook to bind; once both are bound the bind screen has nothing left. */
    @Test
    public void withEveryChannelBoundTheBindIsUnavailable() {
        // Area 3 is the KR start, which has its own guest button.
        AppActivity game = startIn(3);
        recordBinds();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        signIn.findViewById(R.id.btn_signin_guest_kr).performClick();
        signedIn("0");

        EglsChannelBindActivity bind = openBind(game);
        bind.findViewById(R.id.ib_guestbind_google).performClick();
        answerGoogle(bind);
        waitForBinds(1);
        bind = openBind(game);
        bind.findViewById(R.id.ib_guestbind_facebook).performClick();
        waitForBinds(2);
        // Both multi-bind flags must be reported by the native layer before the bind is asked for
        // a third time.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EglsNative.isMultiBindGoogle() && EglsNative.isMultiBindFacebook();
            }
        });

        // The third request opens no screen; the game is told status 2, an empty type and the
        // message CHANNEL_BIND_UNAVAILABLE.
        EglsPlatformHelper.getInstance().startChannelBind(game);
        // The last entry is "2 " because args[1] is an empty string: "2" + " " + "" gives "2 ".
        assertEquals(Arrays.asList("0 2", "0 3", "2 "), binds);
        assertEquals("CHANNEL_BIND_UNAVAILABLE", bindMessage);
        // Drains every activity start still queued on the game and checks that none targets the
        // bind screen.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(game, EglsChannelBindActivity.class), started.getComponent());
        }
    }

    private static EglsChannelBindActivity openBind(AppActivity game) {
        // The bind screen is expected as the next activity started from the game.
        EglsPlatformHelper.getInstance().startChannelBind(game);
        return TestPlatform.next(game, EglsChannelBindActivity.class);
    }

    /** Sees the game's onHandleChannelBind and hands every call on to the game's own handler. */
    private void recordBinds() {
        // Captured once; the proxy forwards to this handler.
        final SDKActionHandler game = EglsSupport.getInstance().getSDKActionHandler();
        EglsPlatform.setSDKActionHandler((SDKActionHandler) Proxy.newProxyInstance(SDKActionHandler.class.getClassLoader(),
                new Class<?>[] {SDKActionHandler.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only arguments 0, 1 and 3 are read: status, type and message.
                        if (method.getName().equals("onHandleChannelBind")) {
                            binds.add(args[0] + " " + args[1]);
                            bindMessage = (String) args[3];
                        }
                        // Every method, the bind report included, is forwarded by reflection so
                        // the game still reacts.
                        return method.invoke(game, args);
                    }
                }));
    }

    /**
     * Uses at least count, so a wait still ends if more reports arrived than expected.
     */
    private void waitForBinds(final int count) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return binds.size() >= count;
            }
        });
    }
}
