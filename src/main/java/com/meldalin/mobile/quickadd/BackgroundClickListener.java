/*
 * Forwards a debounced click on the quick-add background layout to onBackgroundClick on the
 * activity fixed at construction.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class BackgroundClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    BackgroundClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onBackgroundClick();
    }
}
