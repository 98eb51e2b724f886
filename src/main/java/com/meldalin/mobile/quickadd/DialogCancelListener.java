/*
 * Handles a dialog being cancelled in one of two ways, picked by the type given at construction.
 * Type 0 may clear the due date, and any other type reopens the activity's date picker.
 */
package com.meldalin.mobile.quickadd;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final QuickAddActivityTemplate activity;

    public DialogCancelListener(QuickAddActivityTemplate quickAddActivityTemplate, int type) {
        this.type = type;
        this.activity = quickAddActivityTemplate;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                QuickAddActivityTemplate quickAddActivityTemplate = this.activity;
                // When formatDate yields an empty string, the due date is reset. A non-empty
                // result leaves it untouched.
                if (quickAddActivityTemplate.dueDate.formatDate().isEmpty()) {
                    quickAddActivityTemplate.dueDate.reset();
                    return;
                }
                return;
            default:
                // Cancelling here returns the user to the date picker rather than ending the flow.
                this.activity.datePickerDialog.show();
                return;
        }
    }
}
