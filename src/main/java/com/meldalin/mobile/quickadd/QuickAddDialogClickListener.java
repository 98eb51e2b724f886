/*
 * One dialog button handler whose action is picked by the type given at construction. Type 0 runs
 * the activity's back-press routine and 1 opens the time picker. Type 2 clears the time and
 * reopens the date picker. Any other value finishes the activity as an AddCommentActivity.
 */
package com.meldalin.mobile.quickadd;

import android.content.DialogInterface;

import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity;

public final class QuickAddDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final QuickAddActivityTemplate activity;

    public QuickAddDialogClickListener(QuickAddActivityTemplate quickAddActivityTemplate, int type) {
        this.type = type;
        this.activity = quickAddActivityTemplate;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                // backPressed is a static method on the activity class, so the activity is passed
                // in explicitly.
                QuickAddActivityTemplate.backPressed(this.activity);
                return;
            case 1:
                this.activity.timePickerDialog.show();
                return;
            // The time is cleared first so the negative button shows the plain label rather than a
            // stale time.
            case 2:
                this.activity.dueDate.resetTime();
                this.activity.datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(this.activity.getResources().getString(R.string.quick_add_time_set));
                this.activity.datePickerDialog.show();
                return;
            // For any other type the activity must be an AddCommentActivity, or the cast throws
            // ClassCastException.
            default:
                ((AddCommentActivity) this.activity).finish();
                return;
        }
    }
}
