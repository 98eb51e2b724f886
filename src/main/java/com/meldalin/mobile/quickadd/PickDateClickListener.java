package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a click on the pick-date button to onSelectDateClick, passing the view.
 */
final class PickDateClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    PickDateClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onSelectDateClick(view);
    }
}
