/*
 * Error callback for the follow-up task call started in AddTaskResultHandler. invoke casts its
 * argument to a Throwable and hands it to AppHelpers.reportError together with the activity's
 * application context, then returns Unit.
 */
package com.meldalin.mobile.quickadd.add;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.util.AppHelpers;

import kotlin.Unit;

final class AddTaskErrorHandler extends Lambda implements Function1 {
    final QuickAddActivity activity;

    @Override
    public final Object invoke(Object p0) {
        Throwable error = (Throwable) p0;

        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");

        // A null error throws here, so reportError never receives null.
        Intrinsics.checkNotNull(error);
        AppHelpers.reportError(applicationContext, error);
        return Unit.INSTANCE;
    }

    AddTaskErrorHandler(QuickAddActivity activity) {
        super(1);
        this.activity = activity;
    }
}
