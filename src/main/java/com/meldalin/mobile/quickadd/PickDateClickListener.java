/*
 * Passes the clicked pick-date button view to onSelectDateClick, the handler shared with the date
 * options, after butterknife's debouncing.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class PickDateClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    PickDateClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSelectDateClick(view);
    }
}
