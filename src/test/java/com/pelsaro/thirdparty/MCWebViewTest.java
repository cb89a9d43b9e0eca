/*
 * Robolectric tests for the MCWebView overlay. After constructing it, each test idles the main
 * looper and then looks for the overlay as child 0 of the activity's resize layout, with the
 * WebView as child 0 of the R.id.webView1 frame. The tests check that the URL is loaded, that the
 * back button steps back only when the WebView's shadow says there is history, and that exit sends
 * EVT_WEB_VIEW_CLOSE, removes the overlay and destroys that opening's WebView. One test hides
 * fullscreen video twice and checks that the overlay stays open.
 */
package com.pelsaro.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elive.dushen.gp.R;
import com.pelsaro.game.GameEvents;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MCWebViewTest {

    @Test
    public void overlayLoadsStepsBackAndCloses() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The instance is not kept; the test reaches the overlay through the resize layout.
        new MCWebView("https://example.com/news");
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout resize = activity.getResizeLayout();
        assertEquals(1, resize.getChildCount());
        View overlay = resize.getChildAt(0);
        WebView web = (WebView) ((FrameLayout) overlay.findViewById(R.id.webView1)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(false);
        overlay.findViewById(R.id.btnBack1).performClick();
        // With no history, the back button makes no goBack call.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(true);
        overlay.findViewById(R.id.btnBack1).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        overlay.findViewById(R.id.btnExit1).performClick();
        assertEquals(Arrays.asList("EVT_WEB_VIEW_CLOSE"), GameEvents.sent());
        // Exit leaves the resize layout with no children.
        assertEquals(0, resize.getChildCount());
    }

    /**
     * Depends on AppActivity.activity having been set by a built activity, and on the overlay
     * being the layout's first child.
     */
    private WebView open(String url) {
        new MCWebView(url);
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = AppActivity.activity.getResizeLayout().getChildAt(0);
        return (WebView) ((FrameLayout) overlay.findViewById(R.id.webView1)).getChildAt(0);
    }

    @Test
    public void fullscreenVideoHiddenTwiceLeavesTheOverlayOpen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(open("https://example.com/video")).getWebChromeClient();
        View video = new View(activity);
        // Shows a custom view with a no-op callback, as a page going fullscreen would.
        chrome.onShowCustomView(video, () -> { });
        chrome.onHideCustomView();
        assertNull(video.getParent());
        // A second hide with no custom view showing must not close the overlay, so one child
        // stays.
        chrome.onHideCustomView();
        assertEquals(1, activity.getResizeLayout().getChildCount());
    }

    @Test
    public void exitEndsEachOpeningsWebView() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Two rounds, so the WebView of each opening is destroyed, not only the first.
        for (int i = 0; i < 2; i++) {
            WebView web = open("https://example.com/news");
            activity.getResizeLayout().getChildAt(0).findViewById(R.id.btnExit1).performClick();
            assertTrue(shadowOf(web).wasDestroyCalled());
        }
    }
}
