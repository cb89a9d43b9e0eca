package com.norlavex.support.utils;

import android.app.Activity;
import android.widget.FrameLayout;

public class ViewUtil {

    /** The activity's content root (android.R.id.content), where overlays are added. */
    public static FrameLayout getRoot(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
