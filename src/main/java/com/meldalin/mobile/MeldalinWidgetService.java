/*
 * Gives the widget host one StackRemoteViewsFactory per bound list, built from the application
 * context and the intent set in updateAppWidget.
 */
package com.meldalin.mobile;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MeldalinWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.e("MeldalinWidgetService","onGetViewFactory?");
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
