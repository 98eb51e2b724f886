package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards an expand-button click to changeQuickAdd. The clicked view is dropped.
 */
final class ExpandClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    ExpandClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.changeQuickAdd();
    }
}
