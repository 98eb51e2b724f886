package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a click on the second date option to onSelectDateClick, passing the view.
 */
final class SecondDateOptionClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    SecondDateOptionClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onSelectDateClick(view);
    }
}
