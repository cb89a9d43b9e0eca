package com.norlavex.platform.components;

import android.app.Activity;

import java.util.Stack;

/** The activities shown above the game while the platform is in use; the newest on top. */
public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void onResume(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public void onPause(Activity activity) {
        if (activity.isFinishing()) {
            activities.remove(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
