/*
 * Bound to the tomorrow option, it forwards the clicked view to onSelectDateClick after
 * debouncing, sharing that handler with the other date options and buttons.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ThirdDateOptionClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    ThirdDateOptionClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSelectDateClick(view);
    }
}
