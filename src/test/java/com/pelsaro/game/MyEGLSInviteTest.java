/*
 * Drives a Facebook friend invite from MyEGLS through test doubles of the Facebook SDK and a local
 * EglsServer. Setup starts the server, gives Facebook two friends, signs in with the Facebook
 * button and waits for the login event. It then clears the log, so each test sees only the events
 * its own invite produces. Each test scripts GameRequestDialog's answer before calling
 * facebookInvite. Teardown waits for loaders, logs out, and resets the friends and the dialog
 * answer.
 */
package com.pelsaro.game;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookFriends;
import com.facebook.login.LoginManager;
import com.facebook.share.GameRequestDialog;
import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.norlavex.server.EglsServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyEGLSInviteTest {

    private AppActivity game;

    /** The player signs in with Facebook; Facebook knows two friends of theirs. */
    @Before
    public void signInWithFacebook() throws Exception {
        EglsServer.start(TestPlatform.PORT);
        FacebookFriends.setFriends(Arrays.asList(
                new FacebookFriends.Friend("2001", "Ana", "https://pic.example/2001.png"),
                new FacebookFriends.Friend("2002", "Ben", "https://pic.example/2002.png")));
        game = TestPlatform.start();
        TestPlatform.openSignIn(game).findViewById(R.id.btn_signin_facebook).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        assertEquals("3", MyEGLS.getLoginType());
        // GameEvents.sent reads from the log, so clearing it drops the login event before any
        // invite.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        TestPlatform.awaitLoaders();
        LoginManager.getInstance().logOut();
        FacebookFriends.setFriends(Collections.<FacebookFriends.Friend>emptyList());
        GameRequestDialog.answerCancel();
        EglsServer.stop();
    }

    @Test
    public void twoFriendsInvited() throws Exception {
        // The dialog double answers with the ids of both friends given in setup.
        GameRequestDialog.answerWith(Arrays.asList("2001", "2002"));
        MyEGLS.facebookInvite();

        assertEquals(Arrays.asList(GameEvent.SNS_INVITE_SUCCESS), GameEvents.sent());
        JSONArray invited = new JSONArray(MyEGLS.getInviteArrayString());
        assertEquals(2, invited.length());
        // The invite list keeps the dialog's order, prefixes each id with "fb" and takes each name
        // from the friend list given in setup.
        assertEquals("fb2001", invited.getJSONObject(0).getString("id"));
        assertEquals("Ana", invited.getJSONObject(0).getString("name"));
        assertEquals("fb2002", invited.getJSONObject(1).getString("id"));
        assertEquals("Ben", invited.getJSONObject(1).getString("name"));
        // The dialog's title and message come from the game's string resources.
        assertEquals(game.getString(com.elive.dushen.gp.R.string.facebook_title), GameRequestDialog.lastTitle);
        assertEquals(game.getString(com.elive.dushen.gp.R.string.facebook_message), GameRequestDialog.lastMessage);
    }

    @Test
    public void nobodyInvitedFailsAndClosingCancels() {
        GameRequestDialog.answerWith(Collections.<String>emptyList());
        MyEGLS.facebookInvite();
        // An empty selection counts as a failure, not a cancel, and leaves the invite list as an
        // empty JSON array.
        assertEquals(Arrays.asList(GameEvent.SNS_INVITE_FAILED), GameEvents.sent());
        assertEquals("[]", MyEGLS.getInviteArrayString());

        // Clearing the log between the two invites keeps the first invite's event out of the
        // second check.
        ShadowLog.clear();
        GameRequestDialog.answerCancel();
        MyEGLS.facebookInvite();
        assertEquals(Arrays.asList(GameEvent.SNS_INVITE_CANCEL), GameEvents.sent());
        assertEquals("[]", MyEGLS.getInviteArrayString());
    }
}
