package com.pelsaro.game;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the events GameEvent has handed to the game's scripts so far. */
public class GameEvents {
    public static List<String> sent() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameEvent.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** The log lines of a tag, joined, for checks on what a replacement received. */
    public static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
