/*
 * Passes the IME action id from the task name field to onKeyboardAction and returns its result.
 * The activity therefore decides whether the action counts as consumed and default handling is
 * skipped.
 */
package com.meldalin.mobile.quickadd;

import android.view.KeyEvent;
import android.widget.TextView;

final class TaskNameEditorActionListener implements TextView.OnEditorActionListener {
    final QuickAddActivityTemplate target;

    TaskNameEditorActionListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return this.target.onKeyboardAction(actionId);
    }
}
