/*
 * Sends a debounced click on the priority button to onStarClick on the activity. The clicked view
 * is not passed on.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class PriorityClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    PriorityClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onStarClick();
    }
}
