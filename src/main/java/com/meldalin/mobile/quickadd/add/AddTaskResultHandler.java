/*
 * Handles the task returned after a quick add. A task with a non-blank id is announced with a long
 * toast that names it. If extra content was typed, that content goes out in a second background
 * call, and the widget broadcast waits for its success through WidgetBroadcastOnSuccess or reports
 * failure through AddTaskErrorHandler. Without extra content, the same broadcast goes out at once.
 * A blank id only shows a short toast.
 */
package com.meldalin.mobile.quickadd.add;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.widget.Toast;

import app.network.meldalin.TaskOperation;
import app.meldalin.TaskItem;
import app.schedulers.SchedulerRegistry;
import app.util.AppHelpers;
import app.widget.WidgetAction;

import com.meldalin.mobile.R;
import com.meldalin.mobile.widgets.main.MeldalinWidget;

import io.reactivex.Maybe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import java.util.Arrays;

final class AddTaskResultHandler extends Lambda implements Function1 {
    final QuickAddActivity activity;
    final String content;

    @Override
    public final Object invoke(Object p0) {
        TaskItem item = (TaskItem) p0;

        QuickAddActivity activity = this.activity;
        String content = this.content;

        // isBlank is true for an empty id or one made only of whitespace, such as three spaces.
        if (!StringsKt.isBlank(item.getId())) {
            String msg = activity.getResources().getString(R.string.success_task_added);
            Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
            String msg2 = String.format(msg, Arrays.copyOf(new Object[]{item.getName()}, 1));
            Intrinsics.checkNotNullExpressionValue(msg2, "format(format, *args)");
            Toast.makeText(activity, msg2, Toast.LENGTH_LONG).show();
            // The follow-up call is made only for non-empty content. If its Maybe completes
            // without a value, no broadcast is sent.
            if (content.length() > 0) {
                String taskId = item.getId();
                String apiToken = activity.getApiToken();
                TaskOperation operation = new TaskOperation(0, apiToken, taskId, "markdown", content);

                // Results come back on the main thread, so the callbacks may touch the UI.
                Maybe.fromCallable(operation)
                        .subscribeOn(SchedulerRegistry.getScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new WidgetBroadcastOnSuccess(activity, item.toString())::invoke,
                                new AddTaskErrorHandler(activity)::invoke);
            } else {
                // Explicit intent to MeldalinWidget with the task's string form under ADD_TASK_ID
                // and the widget id, the same intent WidgetBroadcastOnSuccess sends.
                Intent intent = new Intent(activity.getApplicationContext(), MeldalinWidget.class);
                AppHelpers.setAction(intent, WidgetAction.ADD_TASK);
                intent.putExtra("ADD_TASK_ID", item.toString());
                intent.putExtra("appWidgetId", activity.getAppWidgetId());
                activity.sendBroadcast(intent);
            }
        } else {
            Toast.makeText(activity, R.string.error_loading_projects, Toast.LENGTH_SHORT).show();
        }

        return Unit.INSTANCE;
    }

    AddTaskResultHandler(QuickAddActivity activity, String content) {
        super(1);
        this.activity = activity;
        this.content = content;
    }
}
