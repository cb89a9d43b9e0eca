/*
 * Checks PermissionUtil's request flow for one storage permission against a Robolectric activity.
 * A request either calls onActive at once or asks the system. The test then feeds the answer back
 * through onRequestPermissionsResult under the same request code. A refusal opens a dialog whose
 * buttons lead to onContinue or onClosed. The callback records each call as a string, so one
 * assertion checks both which callbacks ran and in what order.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.norlavex.support.interfaces.OnPermissionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * Filled by the callback below; JUnit creates a new test instance for each test method, so
     * each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity a, String permission, boolean isPermissionDenied) {
            calls.add("continue " + permission + " " + isPermissionDenied);
        }

        @Override
        public void onClosed(Activity a, String permission, boolean isPermissionDenied) {
            calls.add("closed " + permission + " " + isPermissionDenied);
        }

        @Override
        public void onActive(Activity a, String permission) {
            calls.add("active " + permission);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * First confirms that a system request for the storage permission was really made. It then
     * delivers the given result under the same request code the tests pass to request.
     */
    private void answer(int result) {
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PermissionUtil.onRequestPermissionsResult(activity, 86868, new String[]{STORAGE}, new int[]{result});
    }

    @Test
    public void noPermissionOrOneHeldIsActiveAtOnce() {
        // A null permission needs no asking, so onActive receives null directly.
        PermissionUtil.request(activity, 86868, null, callback);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        PermissionUtil.request(activity, 86868, STORAGE, callback);
        assertEquals(Arrays.asList("active null", "active " + STORAGE), calls);
        // Neither call made a system request, because the second permission was already granted.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantIsActive() {
        PermissionUtil.request(activity, 86868, STORAGE, callback);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("active " + STORAGE), calls);
    }

    @Test
    public void refusalThatMayBeAskedAgainOffersARetry() {
        // The rationale flag makes the refusal one that may be asked again. The positive button
        // then continues with isPermissionDenied false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionUtil.request(activity, 86868, STORAGE, callback);
        answer(PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList("continue " + STORAGE + " false"), calls);
    }

    @Test
    public void refusalForGoodOffersSettingsOrClose() {
        // Without the rationale flag the refusal counts as final, so both callbacks below receive
        // true.
        PermissionUtil.request(activity, 86868, STORAGE, callback);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The negative button closes the prompt and reports onClosed; the second round uses the
        // positive button, which reports onContinue.
        prompt.findViewById(android.R.id.button2).performClick();
        assertEquals(false, prompt.isShowing());

        PermissionUtil.request(activity, 86868, STORAGE, callback);
        answer(PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList("closed " + STORAGE + " true", "continue " + STORAGE + " true"), calls);
    }

    @Test
    public void resultOfAnotherRequestIsIgnored() {
        PermissionUtil.request(activity, 86868, STORAGE, callback);
        // A result under a different request code must trigger no callback at all.
        PermissionUtil.onRequestPermissionsResult(activity, 1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, calls.size());
    }
}
