package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a date-button click to onDateButtonClick. The clicked view is dropped.
 */
final class DateButtonClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    DateButtonClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onDateButtonClick();
    }
}
