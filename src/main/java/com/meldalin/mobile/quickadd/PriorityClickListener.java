package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a priority-button click to onStarClick. The clicked view is dropped.
 */
final class PriorityClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    PriorityClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onStarClick();
    }
}
