/*
 * Receives the day chosen in a date picker, stores it in the activity's due date, refreshes the
 * due-date text and marks the pick-date button activated.
 */
package com.meldalin.mobile.quickadd;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final QuickAddActivityTemplate activity;

    public DateSetListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.activity = quickAddActivityTemplate;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        QuickAddActivityTemplate quickAddActivityTemplate = this.activity;
        quickAddActivityTemplate.dueDate.setDate(year, month, dayOfMonth);
        quickAddActivityTemplate.updateDueDateText();
        // After the date is stored, the same handler as a tap on the date button runs. The month
        // arrives zero-based from the picker and is passed through unchanged.
        quickAddActivityTemplate.onDateButtonClick();
        quickAddActivityTemplate.pickDate.setActivated(true);
    }
}
