/*
 * Forwards focus changes on the task name field to onNameClick: true when it gains focus, false
 * when it loses it.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;

final class TaskNameFocusChangeListener implements View.OnFocusChangeListener {
    final QuickAddActivityTemplate target;

    TaskNameFocusChangeListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        this.target.onNameClick(hasFocus);
    }
}
