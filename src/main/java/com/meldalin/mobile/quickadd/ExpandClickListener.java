/*
 * Routes a debounced click on the expand button to changeQuickAdd on the activity supplied at
 * construction.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ExpandClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    ExpandClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.changeQuickAdd();
    }
}
