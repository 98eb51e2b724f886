package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a send-button click to onSendClick. The view is dropped.
 */
final class SendClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    SendClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onSendClick();
    }
}
