package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a click on the first date option to onSelectDateClick, passing the view.
 */
final class FirstDateOptionClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    FirstDateOptionClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onSelectDateClick(view);
    }
}
