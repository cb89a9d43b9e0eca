/*
 * Checks AppUtil's reversible encoding of stored strings, its first-run flag and the manifest
 * metadata this build carries. The first-run test depends on call order on the same application.
 * The first setFirstRun marks the first launch, and the second one clears the flag.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void storedValuesComeBackDecoded() {
        // Non-ASCII characters mixed with mail punctuation check that decoding restores the exact
        // text; the empty string must round-trip too.
        String account = "玩家01@example.com";
        String stored = AppUtil.enCode(account);
        assertNotEquals(account, stored);
        assertEquals(account, AppUtil.deCode(stored));
        assertEquals("", AppUtil.deCode(AppUtil.enCode("")));
        // The encoded package name is one folder's name.
        assertFalse(AppUtil.enCode("com.elive.dushen.gp").contains("/"));
    }

    @Test
    public void onlyTheFirstLaunchIsTheFirstRun() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.setFirstRun(app);
        assertTrue(AppUtil.isFirstRun());
        AppUtil.setFirstRun(app);
        assertFalse(AppUtil.isFirstRun());
    }

    @Test
    public void manifestSettingsOfThisBuild() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("10101", AppUtil.getAppMeta(app).getString("EGLS_APP_ID"));
        // Both integer settings come from this build's manifest, and both are expected to read 2.
        assertEquals(2, AppUtil.getPublishmentArea(app));
        assertEquals(2, AppUtil.getPlatformServer(app));
        assertEquals("localhost:18960", AppUtil.findAppMeta(app, "EGLS_DOMAIN"));
        assertEquals("2", AppUtil.findAppMeta(app, "EGLS_PAY_CHANNEL"));
        // For wb_app_key in this build, findAppMeta is expected to give the empty string, not
        // null.
        assertEquals("", AppUtil.findAppMeta(app, "wb_app_key"));
    }
}
