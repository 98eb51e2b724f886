/*
 * Stores the picked hour and minute in the due date and shows the formatted time on the date
 * picker's negative button. It then either reopens the date picker or refreshes the due-date
 * display.
 */
package com.meldalin.mobile.quickadd;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final QuickAddActivityTemplate activity;

    public TimeSetListener(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.activity = quickAddActivityTemplate;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        QuickAddActivityTemplate quickAddActivityTemplate = this.activity;
        quickAddActivityTemplate.dueDate.setTime(hourOfDay, minute);
        // -2 is DialogInterface.BUTTON_NEGATIVE. That is the same button
        // QuickAddDialogClickListener type 2 sets back to the plain label.
        quickAddActivityTemplate.datePickerDialog.getButton(-2).setText(quickAddActivityTemplate.dueDate.formatTime());
        // With no date set yet, the date picker is shown again and the due-date text is left
        // unchanged.
        if (quickAddActivityTemplate.dueDate.formatDate().isEmpty()) {
            quickAddActivityTemplate.datePickerDialog.show();
            return;
        }
        quickAddActivityTemplate.updateDueDateText();
        quickAddActivityTemplate.onDateButtonClick();
    }
}
