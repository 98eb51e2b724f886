/*
 * Success callback for the content call in AddTaskResultHandler. Any success value leads to the
 * same step: an explicit ADD_TASK broadcast to MeldalinWidget, with the task's string form under
 * ADD_TASK_ID and the widget id under appWidgetId. AddTaskResultHandler sends the same intent
 * directly when there is no extra content.
 */
package com.meldalin.mobile.quickadd.add;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.content.Intent;

import app.util.AppHelpers;

import app.widget.WidgetAction;

import com.meldalin.mobile.widgets.main.MeldalinWidget;

import kotlin.Unit;

final class WidgetBroadcastOnSuccess extends Lambda implements Function1 {
    final QuickAddActivity activity;
    final String taskJson;

    @Override
    public final Object invoke(Object p0) {
        Boolean res = (Boolean) p0;

        QuickAddActivity activity = this.activity;
        String taskJson = this.taskJson;

        Intent intent = new Intent(activity.getApplicationContext(), MeldalinWidget.class);
        AppHelpers.setAction(intent, WidgetAction.ADD_TASK);
        intent.putExtra("ADD_TASK_ID", taskJson);
        intent.putExtra("appWidgetId", activity.getAppWidgetId());
        activity.sendBroadcast(intent);
        return Unit.INSTANCE;
    }

    WidgetBroadcastOnSuccess(QuickAddActivity activity, String taskJson) {
        super(1);
        this.activity = activity;
        this.taskJson = taskJson;
    }
}
