/*
 * Unlike the plugin's FCMService, this class extends no Firebase service and receives no messages.
 */
package com.adobe.phonegap.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cordova push plugin's FCMService, which needs Firebase (not served here). It
 * keeps what the dismiss handler touches: the messages stacked under each notification id.
 */
public class FCMService {
    public static final Map<Integer, List<String>> messageMap = new HashMap<>();

    public FCMService() {
    }

    /**
     * Stacks a message under notId; an empty message clears that notification's stack.
     */
    public void setNotification(int notId, String message) {
        List<String> messages = messageMap.computeIfAbsent(notId, id -> new ArrayList<>());
        if (message == null || message.isEmpty()) {
            messages.clear();
        } else {
            messages.add(message);
        }
    }
}
