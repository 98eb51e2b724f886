package com.meldalin.mobile.quickadd.add;

import functions.Function1;

import internal.ArityLambda;
import internal.DebugLog;

import android.content.Context;

import androidx.activity.l_2;

import core.UnitValue;

/**
 * Error callback; its body is identical to AddTaskErrorHandler's. The failure is passed on with
 * the application context rather than the activity.
 */
final class QuickAddErrorHandler extends ArityLambda implements Function1 {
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

    QuickAddErrorHandler(QuickAddActivity activity) {
        super(1);
        this.activity = activity;
    }
}
