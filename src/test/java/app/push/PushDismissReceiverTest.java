/*
 * Puts two stacked notifications into FCMService's static messageMap. It then broadcasts a dismiss
 * for one and an unrelated action for the other, and checks that only the dismissed id's messages
 * are cleared.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.phonegap.push.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PushDismissReceiverTest {
    @Test
    public void dismissingANotificationForgetsItsStackedMessages() {
        new FCMService().setNotification(5, "New comment");
        new FCMService().setNotification(6, "Task due");
        Host.context().sendBroadcast(new Intent("push_dismissed").putExtra("notId", 5));
        Host.context().sendBroadcast(new Intent("push_other").putExtra("notId", 6));
        Host.await(() -> true);
        assertTrue(FCMService.messageMap.get(5).isEmpty());
        // "push_other" is not the dismiss action, so id 6 keeps its one message.
        assertEquals(1, FCMService.messageMap.get(6).size());
    }
}
