// Small replacement for TalkingData Game Analytics, which no registry serves: it logs each call;
// the device id is made once per run.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    static final String TAG = "TalkingDataGA";
    private static String deviceId;

    public static void init(Context context, String appId, String channelId) {
        Log.d(TAG, "init " + appId + " " + channelId);
    }

    public static void onEvent(String name) {
        Log.d(TAG, "onEvent " + name);
    }

    public static void onEvent(String name, Map<String, Object> values) {
        Log.d(TAG, "onEvent " + name + " " + values);
    }

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }
}
