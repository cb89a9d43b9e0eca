/*
 * Checks the storage-permission screen that the game opens when the SDK initialises, and the init
 * result that the screen reports. Setup resets the EglsSupport singleton and starts a new
 * AppActivity. It then registers a listener that records each processType, and builds the
 * permission screen from the intent the game started. After checking the first-run explanation,
 * setup clicks OK so the storage permission is requested. Each test then answers the request
 * through onRequestPermissionsResult, or starts the game again after a release.
 */
package com.norlavex.support.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.BaseInitProcessListener;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsPermissionActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Each processType reported to the init listener, in order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private EglsPermissionActivity screen;
    private final BaseInitProcessListener listener = new BaseInitProcessListener() {
        @Override
        public void onInitProcess(Activity activity, int processType) {
            codes.add(processType);
        }
    };

    @Before
    public void startTheGameAndItsPermissionScreen() throws Exception {
        // A fresh SDK for each test: the game's start initialises it and opens the screen.
        Field instance = EglsSupport.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null is both the target and the new value; getInstance then
        // builds a new SDK for this test.
        instance.set(null, null);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The listener is set after the game has started the screen but before the screen reports,
        // and it still receives the result.
        EglsSupport.getInstance().setPlatformBaseInitProcessListener(listener);

        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(EglsPermissionActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(EglsPermissionActivity.class, next).setup().get();

        // The first run explains the permission with the app's icon, name and version.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_permission_app_name).getVisibility());
        assertEquals("Dushen", ((TextView) screen.findViewById(R.id.tv_permission_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.tv_permission_app_version)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_permission_app_icon)).getDrawable());
        // No permission is requested before the explanation is confirmed.
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());

        screen.findViewById(R.id.btn_permission_ok).performClick();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void grantingEndsTheInitWithSuccess() {
        // The permission is granted in the application too, so it also reads as granted when
        // checked, not only in the result array.
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        // Granting reports processType 0 and closes the screen.
        screen.onRequestPermissionsResult(86868, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList(0), codes);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusingEndsTheInitWithoutPermission() {
        // The application's permission stays ungranted here, unlike the granting test.
        screen.onRequestPermissionsResult(86868, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The prompt after a refusal for good leads to the app's settings page.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // A refusal reports processType 2, opens the app's details settings page, and leaves the
        // screen open.
        assertEquals(Arrays.asList(2), codes);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void afterAReleaseTheNextInitEndsWithSuccessToo() {
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(86868, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // release is followed by a new game start without the reflective reset, so this checks
        // that init can run again after a release.
        EglsSupport.getInstance().release(screen);

        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        EglsSupport.getInstance().setPlatformBaseInitProcessListener(listener);
        // Storage was granted in the first run, so clicking OK on the second screen reports 0
        // again and the list grows to two zeros.
        Robolectric.buildActivity(EglsPermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup()
                .get().findViewById(R.id.btn_permission_ok).performClick();
        assertEquals(Arrays.asList(0, 0), codes);
    }
}
