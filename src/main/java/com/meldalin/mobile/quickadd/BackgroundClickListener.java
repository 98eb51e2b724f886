package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a background click to onBackgroundClick. The clicked view is dropped.
 */
final class BackgroundClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    BackgroundClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onBackgroundClick();
    }
}
