package com.meldalin.mobile.quickadd.add;

import functions.Function1;

import internal.ArityLambda;

import android.content.Intent;

import androidx.activity.l_2;

import app.widget.WidgetAction;

import com.meldalin.mobile.widgets.main.MeldalinWidget;

import core.UnitValue;

/**
 * Success callback for the markdown TaskOperation started in AddTaskResultHandler. The Boolean
 * result is not read. The widget is told about the task only after the note is written.
 */
final class WidgetBroadcastOnSuccess extends ArityLambda implements Function1 {
    final QuickAddActivity activity;
    final String taskId;

    @Override
    public final Object invoke(Object p0) {
        Boolean res = (Boolean) p0;

        QuickAddActivity activity = this.activity;
        String taskId = this.taskId;

        Intent intent = new Intent(activity.getApplicationContext(), MeldalinWidget.class);
        l_2.u(intent, WidgetAction.ADD_TASK);
        intent.putExtra("ADD_TASK_ID", taskId);
        intent.putExtra("appWidgetId", activity.getAppWidgetId());
        activity.sendBroadcast(intent);
        return UnitValue.INSTANCE;
    }

    WidgetBroadcastOnSuccess(QuickAddActivity activity, String taskId) {
        super(1);
        this.activity = activity;
        this.taskId = taskId;
    }
}
