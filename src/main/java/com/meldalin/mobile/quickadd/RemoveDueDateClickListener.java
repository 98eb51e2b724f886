/*
 * Bound to the remove-due-date button, it forwards the debounced click and its view to
 * onSelectDateClick, the handler shared with pickDate and the date options.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RemoveDueDateClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    RemoveDueDateClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSelectDateClick(view);
    }
}
