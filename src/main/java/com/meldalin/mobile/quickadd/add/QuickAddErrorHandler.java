/*
 * Error callback that casts its argument to a Throwable and passes it to AppHelpers.reportError
 * with the activity's application context, then returns Unit. Its steps match those of
 * AddTaskErrorHandler.
 */
package com.meldalin.mobile.quickadd.add;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.util.AppHelpers;

import kotlin.Unit;

final class QuickAddErrorHandler extends Lambda implements Function1 {
    final QuickAddActivity activity;

    @Override
    public final Object invoke(Object p0) {
        Throwable error = (Throwable) p0;

        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");

        // A null error throws here before anything is reported.
        Intrinsics.checkNotNull(error);
        AppHelpers.reportError(applicationContext, error);
        return Unit.INSTANCE;
    }

    QuickAddErrorHandler(QuickAddActivity activity) {
        super(1);
        this.activity = activity;
    }
}
