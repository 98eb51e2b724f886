/*
 * Feeds the results of WidgetConfigureActivity's project load, project clicks and pull-to-refresh
 * back into that activity. Each instance holds the activity and a fixed kind, and accept switches
 * on that kind. A project pick ends configuration with an OK result. A loaded list or an error
 * updates the activity's list and refresh state.
 */
package com.meldalin.mobile.widgets.main.configure;

import android.app.Activity;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.meldalin.Project;
import app.util.AppHelpers;
import app.widget.WidgetPrefs;

import com.meldalin.mobile.widgets.main.MeldalinWidget;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * One class serves several callbacks, chosen by kind. Kind 0 takes a picked Project and kind 2 the
 * loaded list. Any other kind (3 in use) takes an error. Kind 1 is used only through onRefresh().
 */
public final class ConfigureCallback implements Consumer, SwipeRefreshLayout.OnRefreshListener {
    public final WidgetConfigureActivity activity;
    public final int kind;

    public ConfigureCallback(WidgetConfigureActivity widgetConfigureActivity, int kind) {
        this.kind = kind;
        this.activity = widgetConfigureActivity;
    }

    @Override
    public final void onRefresh() {
        WidgetConfigureActivity.refresh(activity);
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        WidgetConfigureActivity widgetConfigureActivity = this.activity;
        switch (kind) {
            case 0:
                // Each click from the adapter's clicks() stream arrives here as a Project.
                Project project = (Project) obj;

                // Settings stored for this widget id are cleared before the picked project is
                // saved under it. The widget's views are rebuilt only after the save.
                WidgetPrefs.clearWidget(widgetConfigureActivity.appWidgetId, widgetConfigureActivity);
                WidgetPrefs.saveProject(widgetConfigureActivity.getApplicationContext(), widgetConfigureActivity.appWidgetId, project);

                Intent intent = new Intent();
                intent.putExtra("appWidgetId", widgetConfigureActivity.appWidgetId);
                intent.putExtra("appWidgetProjectId", project.getId());
                intent.putExtra("com.meldalin.android.widget.CLASS", project.getGroupId());

                MeldalinWidget.buildWidgetViews(widgetConfigureActivity.getApplicationContext(), widgetConfigureActivity.appWidgetId);

                // The host keeps a newly configured widget only when its configure activity
                // returns RESULT_OK with the widget id under appWidgetId.
                Intent resultValue2 = new Intent();
                resultValue2.putExtra("appWidgetId", widgetConfigureActivity.appWidgetId);

                widgetConfigureActivity.setResult(Activity.RESULT_OK, resultValue2);
                widgetConfigureActivity.finish();
                return;
            case 2:
                // Unchecked cast of the value delivered by the kind-2 subscription in
                // fetchProjects.
                WidgetConfigureActivity.onProjectsLoaded(widgetConfigureActivity, (List<Project>) obj);
                return;
            default:
                // The error is reported and the refresh indicator stops; the activity stays open.
                Throwable error = (Throwable) obj;
                widgetConfigureActivity.refreshLayout.setRefreshing(false);
                AppHelpers.reportError(widgetConfigureActivity.getApplicationContext(), error);
                return;
        }
    }
}
