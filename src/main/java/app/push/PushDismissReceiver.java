/*
 * Broadcast receiver that acts only on intents whose action is "push_dismissed". It reads the
 * notId extra and passes it, with an empty string, to setNotification on a newly created
 * FCMService.
 */
package app.push;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.phonegap.push.FCMService;

@SuppressLint("LongLogTag")
public final class PushDismissReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "push_dismissed")) {
            // A missing notId extra yields 0.
            final int notId = intent.getIntExtra("notId", 0);
            new FCMService().setNotification(notId, "");
        }
    }
}
