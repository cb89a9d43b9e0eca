package com.norlavex.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.pelsaro.game.MyEGLS;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test helper: the program's start as the game makes it, with the SDK's state new. */
public class TestPlatform {

    public static final int PORT = 18960;
    /** The game of the last start, to drive its lifecycle. */
    public static ActivityController<AppActivity> game;

    /** A new install's start: the game starts, its scripts call MyEGLS.init(), the permission screen passes and the profile loads. */
    public static AppActivity start() {
        AppActivity game = startGame();
        MyEGLS.init();
        passPermissionScreen(game);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Settings.passportUrl.isEmpty();
            }
        });
        return game;
    }

    /** The game's start as a new process: the SDK's singletons, receivers and rules ticks new; the permission screen waits. */
    public static AppActivity startGame() {
        awaitLoaders();
        try {
            for (Class<?> type : new Class<?>[] {EglsSupport.class, EglsPlatformHelper.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field firstLogin = MyEGLS.class.getDeclaredField("isFirstLogin");
            firstLogin.setAccessible(true);
            firstLogin.set(null, true);
            EglsPlatform.isCheckedAgreement = false;
            EglsPlatform.isCheckedPolicy = false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EglsNative.release();
        // the last run's process ends: the receivers it registered go with it
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        Settings.passportUrl = "";
        game = Robolectric.buildActivity(AppActivity.class).setup();
        return game.get();
    }

    /** The agreement and policy loaders of the last start answer while its application is still there: a test that starts calls it at its end. */
    public static void awaitLoaders() {
        if (game != null && game.get().getApplication() == RuntimeEnvironment.getApplication() && !Settings.passportUrl.isEmpty()) {
            final String loading = RuntimeEnvironment.getApplication().getString(com.norlavex.platform.R.string.egls_agp_text_loading);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !loading.equals(Settings.agreementText) && !loading.equals(Settings.policyText);
                }
            });
        }
    }

    public static void passPermissionScreen(AppActivity game) {
        Intent next = shadowOf(game).getNextStartedActivity();
        EglsPermissionActivity screen = Robolectric.buildActivity(EglsPermissionActivity.class, next).setup().get();
        screen.findViewById(com.norlavex.support.R.id.btn_permission_ok).performClick();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(86868, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the system's permission prompts
        }
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** MyEGLS.login() on a new install: the rules are accepted, then the sign-in screen opens. */
    public static EglsSignInActivity openSignIn(AppActivity game) {
        MyEGLS.login();
        Activity signIn = next(game, EglsSignInActivity.class);
        Activity rules = next(signIn, EglsCheckRulesActivity.class);
        rules.findViewById(com.norlavex.platform.R.id.btn_rules_agree).performClick();
        return (EglsSignInActivity) next(rules, EglsSignInActivity.class);
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitForEvent(final String event) {
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return com.pelsaro.game.GameEvents.sent().contains(event);
            }
        });
    }
}
