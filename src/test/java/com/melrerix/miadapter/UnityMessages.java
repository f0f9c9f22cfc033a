/*
 * Reads Robolectric's captured Log lines. sent() keeps only INFO lines under "Unity", while
 * logs(tag) returns every message under a tag in the order they were logged.
 */
package com.melrerix.miadapter;

import android.util.Log;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game has received: the UnityPlayer stand-in logs each UnitySendMessage under "Unity"
 * at level INFO (the project's own debug lines under that tag are left out).
 */
public class UnityMessages {
    public static List<String> sent() {
        return logs("Unity", Log.INFO);
    }

    public static List<String> logs(String tag) {
        // -1 matches no Log priority, so here it means any level.
        return logs(tag, -1);
    }

    private static List<String> logs(String tag, int type) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (type == -1 || item.type == type) messages.add(item.msg);
        }
        return messages;
    }
}
