/*
 * Keeps at most one greeting TextView, laid over the top of the activity's root view. It is
 * removed after SHOW_TIME milliseconds, or when showBanner is called again. The banner field is
 * the only state, and it is shared across activities.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.support.utils.ViewUtil;

/** The banner that greets a signed-in player on the game screen for a few seconds. */
public class BannerManager {

    private static final long SHOW_TIME = 3000;
    private static BannerManager instance;
    private TextView banner;

    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    /** Shows the text at the top of the activity while the banner switch is on. */
    public void showBanner(final Activity activity, String text, boolean isSwitchOn) {
        if (!isSwitchOn) {
            return;
        }
        // Removes any banner still showing, so two banners never stack.
        dismissBanner(activity);
        banner = new TextView(activity);
        banner.setText(text);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xCC263238);
        banner.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the padding's size on screen varies with the display
        // density.
        banner.setPadding(16, 16, 16, 16);
        ViewUtil.getRoot(activity).addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // After 3000 ms dismissBanner runs and removes whichever banner the field holds at that
        // time.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissBanner(activity);
            }
        }, SHOW_TIME);
    }

    public void dismissBanner(Activity activity) {
        // Leaves the views alone when no banner is held or the banner is already detached, so it
        // can be called repeatedly.
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
