package com.melrerix.miadapter;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game has received: the UnityPlayer stand-in logs each UnitySendMessage under "Unity". */
public class UnityMessages {
    public static List<String> sent() {
        return logs("Unity");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
