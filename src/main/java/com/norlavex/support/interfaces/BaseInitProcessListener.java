package com.norlavex.support.interfaces;

import android.app.Activity;

/** The end of the SDK's base init: 0 done, 1 parameters missing, 2 a necessary permission missing. */
public interface BaseInitProcessListener {
    void onInitProcess(Activity activity, int processType);
}
