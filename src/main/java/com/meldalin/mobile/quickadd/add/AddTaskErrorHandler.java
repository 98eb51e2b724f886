package com.meldalin.mobile.quickadd.add;

import functions.Function1;

import internal.ArityLambda;
import internal.DebugLog;

import android.content.Context;

import androidx.activity.l_2;

import core.UnitValue;

/**
 * Error callback for the markdown TaskOperation in AddTaskResultHandler. Its body is identical to
 * QuickAddErrorHandler's, and the failure goes on with the application context.
 */
final class AddTaskErrorHandler extends ArityLambda implements Function1 {
    final QuickAddActivity activity;

    @Override
    public final Object invoke(Object p0) {
        Throwable error = (Throwable) p0;

        Context applicationContext = activity.getApplicationContext();
        DebugLog.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");

        DebugLog.checkNotNull(error);
        l_2.r(applicationContext, error);
        return UnitValue.INSTANCE;
    }

    AddTaskErrorHandler(QuickAddActivity activity) {
        super(1);
        this.activity = activity;
    }
}
