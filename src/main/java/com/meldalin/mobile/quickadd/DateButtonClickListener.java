/*
 * Relays a debounced click on the date button to onDateButtonClick on the activity it was built
 * with, so a rapid repeat tap fires once.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DateButtonClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    DateButtonClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onDateButtonClick();
    }
}
