/*
 * Drives the account sign-in screen end to end under Robolectric by starting the game through
 * TestPlatform, clicking and typing into the screen's views, then reading the outcome from MyEGLS,
 * EglsNative, the latest toast or what EglsServer recorded, such as the last verify code or the
 * stored password. The private steps at the bottom combine into flows: accountPage opens a new
 * install's screen, askForCode and register walk the register page, and signedInUid blocks until
 * the game holds a uid. EglsServer is started before and stopped after every test. The teardown
 * also resets the mobile sign-in flag and the selected area code index, because these are static
 * fields and would otherwise carry into the next test.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.server.EglsServer;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.GameEvents;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** EGLS accounts on the sign-in screen, each job from MyEGLS.login() against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EglsAccountSignInTest {

    /**
     * Used both as the typed account and as the key EglsServer files codes and passwords under,
     * since askForCode passes an account containing "@" through unchanged.
     */
    private static final String MAIL = "mei@example.com";
    /**
     * Unlike MAIL, the server keys this account by AREA + MOBILE, because askForCode and the
     * password lookups put the area code in front of any account without "@".
     */
    private static final String MOBILE = "0912345678";
    /** The area code the profile lists first, which the screens put before a mobile number. */
    private static final String AREA = "00886";
    /** A Hong Kong number, signed in with the profile's second area code. */
    private static final String HK_MOBILE = "61234567";
    /**
     * The password the register helpers give new accounts; aWrongOldPasswordIsRefused checks that
     * the server still holds it after a refused change.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Typed into the real-name check; one test waits until EglsNative reports it back, the other
     * checks EglsNative still reports an empty string.
     */
    private static final String ID_NUMBER = "11010519491231002X";

    /**
     * The newest game activity; helpers reassign it on every start, and deleteDatabase and
     * TestPlatform.next rely on it being the current instance.
     */
    private AppActivity game;

    @Before
    public void startServer() throws Exception {
        // The server must already listen on TestPlatform.PORT when a screen opens, because the
        // screens send their requests there.
        EglsServer.start(TestPlatform.PORT);
    }

    @After
    public void stopServer() {
        // Outstanding loaders are allowed to finish before the server goes away.
        TestPlatform.awaitLoaders();
        EglsServer.stop();
        // Static switches go back to their start values, so a test that turns mobile sign-in on or
        // picks an area code with pickHongKong does not change how the next test registers.
        PlatformConfig.isEnableMobileSignIn = false;
        Settings.selectedAreaCodeIndex = -1;
    }

    /**
     * A new mail account must close the screen and leave the game and the native layer agreeing on
     * uid and token; "1" is the login type MyEGLS reports for an EGLS account here.
     */
    @Test
    public void registerByMailSignsInWithTheServersUidAndToken() {
        EglsSignInActivity signIn = accountPage();
        // The code is fetched first because askForCode switches to the register page and waits
        // until the server has issued a code.
        register(signIn, MAIL, askForCode(signIn, MAIL), PASSWORD);

        String uid = signedInUid();
        assertEquals(EglsNative.getUserId(), uid);
        assertEquals(EglsNative.getUserToken(), MyEGLS.getToken());
        assertEquals("1", MyEGLS.getLoginType());
        assertEquals(MAIL, EglsNative.getUserMail());
        assertTrue(signIn.isFinishing());
    }

    /**
     * With mobile sign-in on, the account is stored as the area code followed by the number, which
     * is what getUserMobile returns.
     */
    @Test
    public void registerByMobileWhereMobileSignInIsOn() {
        PlatformConfig.isEnableMobileSignIn = true;
        EglsSignInActivity signIn = accountPage();
        register(signIn, MOBILE, askForCode(signIn, MOBILE), PASSWORD);

        String uid = signedInUid();
        assertEquals(EglsNative.getUserId(), uid);
        assertEquals(AREA + MOBILE, EglsNative.getUserMobile());
    }

    /**
     * The account exists only on the server, so this sign-in has to go through account and
     * password rather than a saved entry.
     */
    @Test
    public void signInWithAccountAndPassword() {
        String uid = registeredOnAnotherDevice(MAIL);
        EglsSignInActivity signIn = accountPage();
        signInWith(signIn, MAIL, PASSWORD);

        assertEquals(uid, signedInUid());
        assertEquals("1", MyEGLS.getLoginType());
        assertTrue(signIn.isFinishing());
    }

    /**
     * Two accounts are registered, the saved list then shows them newest first, tapping the older
     * one signs it in, and a restart signs in the last one used with no input.
     */
    @Test
    public void historyListsTheAccountsTapSignsInAndTheLastSignsInByItselfOnTheNextStart() {
        EglsSignInActivity signIn = accountPage();
        register(signIn, MAIL, askForCode(signIn, MAIL), PASSWORD);
        String first = signedInUid();
        // switchAccount clears the uid, so signedInUid waits for the second account instead of
        // returning the first one at once.
        MyEGLS.switchAccount();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        register(signIn, "kai@example.com", askForCode(signIn, "kai@example.com"), PASSWORD);
        assertNotEquals(first, signedInUid());

        MyEGLS.switchAccount();
        signIn = TestPlatform.next(game, EglsSignInActivity.class);
        // The channel page first, then the EGLS icon shows the list of saved accounts.
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_egls);
        ListView list = (ListView) signIn.findViewById(R.id.lv_signin_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 holds the account signed in most recently, the second registration.
        assertEquals("kai@example.com", row(list, 0));
        assertEquals(MAIL, row(list, 1));
        // performItemClick(view, position, id) with position 1 picks the earlier mail account.
        list.performItemClick(null, 1, 1);
        assertEquals(first, signedInUid());

        // A new game start on the same app data: login() reaches the sign-in screen, which signs
        // the last account in without any clicks.
        game = TestPlatform.start();
        MyEGLS.login();
        TestPlatform.next(game, EglsSignInActivity.class);
        assertEquals(first, signedInUid());
    }

    @Test
    public void passwordResetWithACodeToTheMobileThenChangeWithTheOldPassword() {
        PlatformConfig.isEnableMobileSignIn = true;
        // Registered with mobile sign-in on, so the server holds the account under AREA + MOBILE.
        registeredOnAnotherDevice(MOBILE);
        EglsSignInActivity signIn = accountPage();
        click(signIn, R.id.btn_signin_forget);
        EglsRetrieveActivity retrieve = TestPlatform.next(signIn, EglsRetrieveActivity.class);
        type(retrieve, R.id.et_retrieve_account, MOBILE);
        click(retrieve, R.id.btn_retrieve_code);
        // The toast confirms the code was sent before the code is read back from the server.
        waitForToast(retrieve.getString(R.string.egls_agp_retrieve_text_sent));
        type(retrieve, R.id.et_retrieve_code, EglsServer.lastVerifyCode(AREA + MOBILE));
        click(retrieve, R.id.btn_retrieve_confirm);
        waitForToast(retrieve.getString(R.string.egls_agp_retrieve_text_done));
        assertTrue(retrieve.isFinishing());

        // The password the server set during the reset; it must differ from the one the account
        // was registered with.
        String newPassword = EglsServer.password(AREA + MOBILE);
        assertNotEquals(PASSWORD, newPassword);
        // The sign-in screen from before the retrieve screen is reused.
        signInWith(signIn, MOBILE, newPassword);
        signedInUid();

        // Status 0 means the change went through, as the following server check shows;
        // aWrongOldPasswordIsRefused expects 2 instead.
        assertEquals(0, changePassword(newPassword, "secret2"));
        assertEquals("secret2", EglsServer.password(AREA + MOBILE));
    }

    /**
     * On a fresh start, login() first shows a sign-in screen that closes at once and passes on to
     * the rules screen; agreeing opens sign-in with the confirm and channel buttons visible.
     */
    @Test
    public void theRulesScreenShowsTheServersTextsAndAcceptingLeadsToSignIn() {
        game = TestPlatform.start();
        MyEGLS.login();
        Activity first = TestPlatform.next(game, EglsSignInActivity.class);
        assertTrue(first.isFinishing());
        final EglsCheckRulesActivity rules = TestPlatform.next(first, EglsCheckRulesActivity.class);
        // Both texts come from the server, so the condition waits until each field starts with its
        // expected heading.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(rules, R.id.tv_rules_agreement).startsWith("EGLS user agreement")
                        && text(rules, R.id.tv_rules_policy).startsWith("EGLS privacy policy");
            }
        });

        click(rules, R.id.btn_rules_agree);
        EglsSignInActivity signIn = TestPlatform.next(rules, EglsSignInActivity.class);
        assertFalse(signIn.isFinishing());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.iv_signin_confirm).getVisibility());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.btn_signin_channel).getVisibility());
    }

    @Test
    public void realNameCheckAfterSignInInACnBuildReachesTheServer() {
        EglsAuthenticationActivity check = realNameCheck();
        type(check, R.id.et_authentication_name, "Li Mei");
        type(check, R.id.et_authentication_number, ID_NUMBER);
        click(check, R.id.btn_authentication_confirm);
        // The submit reaches the native layer asynchronously; the wait ends once EglsNative
        // reports the typed number.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ID_NUMBER.equals(EglsNative.getUserIdentityNumber());
            }
        });
        assertTrue(check.isFinishing());
    }

    // ---- the rules and error paths ----

    @Test
    public void aWrongCodeIsRefusedClearsTheCodeAndSignsNobodyIn() {
        // A wrong code must be refused without signing anyone in, clearing only the code field.
        EglsSignInActivity signIn = accountPage();
        // Putting "0" in front makes the code one digit longer than the issued one, so it can
        // never match.
        register(signIn, MAIL, "0" + askForCode(signIn, MAIL), PASSWORD);
        // The failure event shows that the server has answered before the screen is inspected.
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_FAILED);

        assertEquals("Wrong verify code", ShadowToast.getTextOfLatestToast());
        // Only the code field is emptied; the account field keeps MAIL for another try.
        assertEquals("", text(signIn, R.id.et_signin_input2));
        assertEquals(MAIL, text(signIn, R.id.et_signin_input1));
        // An empty uid means the game was told of no sign-in.
        assertEquals("", MyEGLS.getUID());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void anAccountTakenGetsNoCode() {
        // The account already exists on the server, so the code request is refused with a toast
        // naming the account.
        registeredOnAnotherDevice(MAIL);
        EglsSignInActivity signIn = accountPage();
        click(signIn, R.id.btn_signin_register);
        type(signIn, R.id.et_signin_input1, MAIL);
        click(signIn, R.id.asmstv_signin_getverifycode);

        waitForToast(MAIL + " has an account already");
        // The get-code view stays clickable, so another account can be tried.
        assertTrue(signIn.findViewById(R.id.asmstv_signin_getverifycode).isClickable());
        assertEquals("", MyEGLS.getUID());
    }

    @Test
    public void theScreenRefusesEmptyFields() {
        EglsSignInActivity signIn = accountPage();
        click(signIn, R.id.btn_signin_register);
        // With nothing typed, the code request is refused on the screen with tip 18.
        click(signIn, R.id.asmstv_signin_getverifycode);
        assertEquals(signIn.getString(R.string.egls_agp_sys_tip_18), ShadowToast.getTextOfLatestToast());
        // A code but an empty password is refused with tip 2.
        register(signIn, MAIL, "123456", "");
        assertEquals(signIn.getString(R.string.egls_agp_sys_tip_2), ShadowToast.getTextOfLatestToast());

        // the requests go out in turn: one answered now means nothing was sent before it
        click(signIn, R.id.asmstv_signin_getverifycode);
        // Once this toast shows, a failure event from the refused attempts before it would already
        // be in GameEvents.sent().
        waitForToast("A verify code was sent to " + MAIL);
        assertFalse(GameEvents.sent().contains(GameEvent.SNS_LOGIN_FAILED));
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndKeepsTheAccountForAnotherTry() {
        // After a wrong password the account field keeps the account and no uid reaches the game.
        registeredOnAnotherDevice(MAIL);
        EglsSignInActivity signIn = accountPage();
        signInWith(signIn, MAIL, "wrong");
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_FAILED);

        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(MAIL, text(signIn, R.id.et_signin_input1));
        assertEquals("", MyEGLS.getUID());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void aMobileAccountSignsInWithTheRightPasswordAfterAWrongOne() {
        PlatformConfig.isEnableMobileSignIn = true;
        EglsSignInActivity signIn = accountPage();
        // A Hong Kong number is registered, so its area code is the second one in the profile
        // rather than AREA.
        pickHongKong(signIn);
        register(signIn, HK_MOBILE, askForCode(signIn, HK_MOBILE), PASSWORD);
        String uid = signedInUid();
        // Removing the saved accounts makes the next screen ask for the password instead of
        // offering the saved entry.
        game.deleteDatabase("egls_accounts.db");

        // A new start, so the area code has to be picked again.
        signIn = accountPage();
        pickHongKong(signIn);
        signInWith(signIn, HK_MOBILE, "wrong");
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_FAILED);
        // Only the password is retyped; the account and the area choice stay on the screen after
        // the failure.
        type(signIn, R.id.et_signin_input3, PASSWORD);
        click(signIn, R.id.iv_signin_confirm);

        assertEquals(uid, signedInUid());
    }

    @Test
    public void theRetrieveScreenSaysSoWhenTheServerCannotBeReached() {
        // With the server stopped, the code request must end in tip 5 and leave the view tree as
        // it was.
        EglsSignInActivity signIn = accountPage();
        click(signIn, R.id.btn_signin_forget);
        EglsRetrieveActivity retrieve = TestPlatform.next(signIn, EglsRetrieveActivity.class);
        FrameLayout root = (FrameLayout) retrieve.findViewById(android.R.id.content);
        // Child count of the content root before the request; the same count afterwards means the
        // failed request left no extra view attached.
        int views = root.getChildCount();
        // Stopping here makes the code request fail to connect; the teardown calls stop again
        // afterwards.
        EglsServer.stop();
        type(retrieve, R.id.et_retrieve_account, MAIL);
        click(retrieve, R.id.btn_retrieve_code);

        waitForToast(retrieve.getString(R.string.egls_agp_sys_tip_5));
        assertEquals(views, root.getChildCount());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        EglsSignInActivity signIn = accountPage();
        register(signIn, MAIL, askForCode(signIn, MAIL), PASSWORD);
        signedInUid();

        // Status 2 comes back for a wrong old password, and the server still holds PASSWORD under
        // the mail key.
        assertEquals(2, changePassword("wrong", "secret2"));
        assertEquals(PASSWORD, EglsServer.password(MAIL));
    }

    @Test
    public void theRealNameCheckRefusesAnEmptyField() {
        EglsAuthenticationActivity check = realNameCheck();
        // Only the number is filled in, so the name field is empty when confirm is clicked.
        type(check, R.id.et_authentication_number, ID_NUMBER);
        click(check, R.id.btn_authentication_confirm);

        assertEquals(check.getString(R.string.egls_agp_authentication_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        // Nothing reached the native layer, which still reports an empty string.
        assertEquals("", EglsNative.getUserIdentityNumber());
    }

    // ---- shared steps ----

    /** A new install's sign-in screen, on its account page. */
    private EglsSignInActivity accountPage() {
        // Each call starts a new game and reassigns the field, so tests that call it twice get a
        // second install's screen.
        game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // The channel button switches the screen to its account page.
        click(signIn, R.id.btn_signin_channel);
        return signIn;
    }

    /** The account exists on the server; this device has none saved. Returns its uid. */
    private String registeredOnAnotherDevice(String account) {
        EglsSignInActivity signIn = accountPage();
        register(signIn, account, askForCode(signIn, account), PASSWORD);
        String uid = signedInUid();
        // Deletes the device's saved accounts while the server keeps the account, so later screens
        // cannot offer it.
        game.deleteDatabase("egls_accounts.db");
        return uid;
    }

    /** From the account or saved-player page: the register page, where a code is asked for. */
    private String askForCode(EglsSignInActivity signIn, String account) {
        // Switching to the register page first, then typing the account, matches the order the
        // screen needs before a code can be requested.
        click(signIn, R.id.btn_signin_register);
        type(signIn, R.id.et_signin_input1, account);
        click(signIn, R.id.asmstv_signin_getverifycode);
        // A mail goes to the server as typed, and any other account gets the selected area code in
        // front; with the first code selected, MOBILE becomes AREA + MOBILE, the key EglsServer
        // files the code under.
        final String target = account.contains("@") ? account : EglsPlatformHelper.getInstance().getAreaCode() + account;
        // Waits until the server has issued a code for that key, then reads it once more to return
        // it.
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EglsServer.lastVerifyCode(target) != null;
            }
        });
        return EglsServer.lastVerifyCode(target);
    }

    /** Hong Kong, the profile's second area code, from the label a typed number shows. */
    private static void pickHongKong(EglsSignInActivity signIn) {
        type(signIn, R.id.et_signin_input1, HK_MOBILE);
        click(signIn, R.id.tv_signin_area_code);
        // Item 1 of the area-code dialog is the second code in the profile's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    /**
     * The caller must already be on the register page, which askForCode leaves open; the three
     * fields are filled and confirmed.
     */
    private void register(EglsSignInActivity signIn, String account, String code, String password) {
        type(signIn, R.id.et_signin_input1, account);
        type(signIn, R.id.et_signin_input2, code);
        type(signIn, R.id.et_signin_input3, password);
        click(signIn, R.id.iv_signin_confirm);
    }

    /**
     * Leaves input2, the code field, untouched, since signing in needs only account and password.
     */
    private void signInWith(EglsSignInActivity signIn, String account, String password) {
        type(signIn, R.id.et_signin_input1, account);
        type(signIn, R.id.et_signin_input3, password);
        click(signIn, R.id.iv_signin_confirm);
    }

    /** Waits for the game to be told of a sign-in (MyEGLS.login/switchAccount clear the uid). */
    private static String signedInUid() {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyEGLS.getUID().isEmpty();
            }
        });
        return MyEGLS.getUID();
    }

    /** changePassword as the game calls it; the status its callback got. */
    private static int changePassword(String oldPassword, String newPassword) {
        // A one-element array lets the anonymous callback store the status; -1 marks no answer
        // yet, and the wait ends at the first value of 0 or more.
        final int[] status = {-1};
        EglsPlatformHelper.getInstance().changePassword(oldPassword, newPassword, new OnSimpleActionCallback() {
            @Override
            public void onAction(int code, String message) {
                status[0] = code;
            }
        });
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status[0] >= 0;
            }
        });
        return status[0];
    }

    /** A CN build's guest sign-in, after which the screen opens the real-name check. */
    private EglsAuthenticationActivity realNameCheck() {
        // Sets EGLS_PUBLISHMENT_AREA to 1 in the app's manifest metadata before the game starts,
        // so that start sees a CN build.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("EGLS_PUBLISHMENT_AREA", 1);
        game = TestPlatform.start();
        EglsSignInActivity signIn = TestPlatform.openSignIn(game);
        // Confirm on the first page is the guest sign-in here.
        click(signIn, R.id.iv_signin_confirm);
        signedInUid();
        // No identity number is known before the check.
        assertEquals("", EglsNative.getUserIdentityNumber());
        return TestPlatform.next(signIn, EglsAuthenticationActivity.class);
    }

    /**
     * Compares only the latest toast, so a toast with the same text shown before the action would
     * end the wait at once.
     */
    private static void waitForToast(final String text) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String row(ListView list, int position) {
        // Builds the row view straight from the adapter and casts it to TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * setText also notifies the field's text watchers.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
