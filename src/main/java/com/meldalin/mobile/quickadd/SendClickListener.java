/*
 * Turns a debounced tap on the send button into a call to onSendClick on the activity. The view
 * argument is dropped.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    SendClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSendClick();
    }
}
