/*
 * Supplies Android collection widgets with a factory that builds their item views, handing it the
 * requesting intent and the application context.
 */
package com.meldalin.mobile.widgets.main;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MeldalinWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }
}
