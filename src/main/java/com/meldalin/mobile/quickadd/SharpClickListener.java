package com.meldalin.mobile.quickadd;

import android.view.View;

/**
 * Forwards a sharp-button click to onSharpClick. The clicked view is dropped.
 */
final class SharpClickListener extends E.b_2 {
    final QuickAddActivityTemplate target;

    SharpClickListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // E.b_2
    public final void a(View view) {
        this.target.onSharpClick();
    }
}
