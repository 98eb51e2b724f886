/*
 * Bound to the today option by the view binding, it hands the clicked view to onSelectDateClick
 * after debouncing, like the other date option listeners.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SecondDateOptionClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    SecondDateOptionClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSelectDateClick(view);
    }
}
