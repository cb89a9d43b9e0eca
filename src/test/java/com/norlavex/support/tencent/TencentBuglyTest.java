/*
 * Checks under Robolectric how TencentBugly starts Bugly crash reporting from the application's
 * manifest metadata. Each test changes the shadowed package's metadata before it calls
 * initApplication, and relies on that metadata being read when initApplication runs. With the
 * metadata whole, reporting is ready and the user id and scene tag reach CrashReport. With the app
 * id removed, reporting stays off. With a float delay added, the private static delay field is
 * read back by reflection.
 */
package com.norlavex.support.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TencentBuglyTest {

    @Test
    public void buglyStartsFromTheManifestAndGetsTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        TencentBugly.initApplication(app);

        assertTrue(TencentBugly.isReady());
        assertFalse(TencentBugly.isDebug());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("GooglePlay", CrashReport.getAppChannel());

        TencentBugly.setUserId(app, "u42");
        TencentBugly.setUserSceneId(app, 7);
        assertEquals("u42", CrashReport.getUserId());
        assertEquals(7, CrashReport.getUserSceneTagId(app));
    }

    @Test
    public void withoutAnAppIdBuglyStaysOffAndTheUserIsNotSet() {
        Application app = RuntimeEnvironment.getApplication();
        // The key is removed from the live package info before initApplication runs, so the start
        // sees no app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("tencent_bugly_app_id");
        TencentBugly.initApplication(app);

        assertFalse(TencentBugly.isReady());
        TencentBugly.setUserId(app, "u43");
        // Reporting is not ready, so setUserId must not reach CrashReport, and its user id must
        // differ from the one just given.
        assertNotEquals("u43", CrashReport.getUserId());
    }

    @Test
    public void aReportDelayGivenAsANumberIsTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putFloat("tencent_bugly_report_delay", 1.5f);
        TencentBugly.initApplication(app);

        // The field is private and static, hence reflection and getFloat(null); the delta of 0
        // demands exactly 1.5.
        Field delay = TencentBugly.class.getDeclaredField("buglyReportDelay");
        delay.setAccessible(true);
        assertEquals(1.5f, delay.getFloat(null), 0f);
    }
}
