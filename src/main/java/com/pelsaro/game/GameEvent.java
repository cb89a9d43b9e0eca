package com.pelsaro.game;

import android.util.Log;

/**
 * Hands an event to the game's scripts. The JS engine is not part of this build, so the hand-over
 * is a log line that names the event.
 */
public class GameEvent {

    public static final String TAG = "GameEvent";

    public static final String SNS_LOGIN_OK = "SNS_LOGIN_OK";
    public static final String SNS_LOGIN_CANCEL = "SNS_LOGIN_CANCEL";
    public static final String SNS_LOGIN_FAILED = "SNS_LOGIN_FAILED";
    public static final String SNS_INVITE_SUCCESS = "SNS_INVITE_SUCCESS";
    public static final String SNS_INVITE_FAILED = "SNS_INVITE_FAILED";
    public static final String SNS_INVITE_CANCEL = "SNS_INVITE_CANCEL";

    public static void send(String event) {
        Log.i(TAG, event);
    }
}
