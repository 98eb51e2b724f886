/*
 * Forwards a debounced click on the sharp button to onSharpClick on the activity it holds, without
 * passing the view along.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SharpClickListener extends DebouncingOnClickListener {
    final QuickAddActivityTemplate target;

    SharpClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onSharpClick();
    }
}
