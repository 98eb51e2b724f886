/*
 * Screen that lets the user pick the project, or area, that a home-screen widget shows. onCreate
 * reads the widget id and type, applies the widget's dark-mode setting, locks the current
 * orientation and sets up the list and pull-to-refresh. It then loads projects in the background.
 * ConfigureCallback routes the loaded list to onProjectsLoaded, errors to the refresh layout, and
 * a clicked project to saving and finishing. allProjects keeps the full load, while
 * filteredProjects, which the adapter draws, holds only the names that match the search box.
 */
package com.meldalin.mobile.widgets.main.configure;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meldalin.mobile.R;

import app.network.meldalin.TaskListLoader;
import app.meldalin.Project;
import app.schedulers.SchedulerRegistry;
import app.widget.configure.ProjectAdapter;

import io.reactivex.Maybe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigureActivity extends AppCompatActivity {
    /**
     * Result used when configuration is given up.
     */
    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;

    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent lacks an id, which makes onCreate finish
     * at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    ProjectAdapter adapter;
    ArrayList<Project> allProjects;
    /**
     * This is the same list object handed to the adapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    ArrayList<Project> filteredProjects;
    SwipeRefreshLayout refreshLayout;
    SearchView searchView;
    /**
     * Widget type from the launch extras. It is passed to TaskListLoader, and a value of 5
     * switches the title to select_area.
     */
    int widgetType;

    /**
     * Public entry point for ConfigureCallback kind 1, since fetchProjects is private.
     */
    public static void refresh(WidgetConfigureActivity widgetConfigureActivity) {
        widgetConfigureActivity.fetchProjects();
    }

    public static void onProjectsLoaded(WidgetConfigureActivity activity, List<Project> value) {
        // An empty list is treated as a failed load: the loading-error toast shows and the
        // activity finishes instead of showing an empty picker.
        if (!value.isEmpty()) {
            activity.allProjects.clear();
            activity.filteredProjects.clear();
            activity.allProjects.addAll(value);
            // searchView is set only in onCreateOptionsMenu; until the menu exists there is no
            // search box, which counts as an empty query.
            if (activity.searchView == null || activity.searchView.getQuery().toString().trim().isEmpty()) {
                activity.filteredProjects.addAll(activity.allProjects);
            } else {
                // A search already typed is reapplied to the new data. For example, the query wo
                // over Work and Home leaves only Work shown.
                activity.filterProjects(activity.searchView.getQuery().toString());
            }
            activity.adapter.notifyDataSetChanged();
            activity.refreshLayout.setRefreshing(false);
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.error_loading_projects, Toast.LENGTH_SHORT).show();
            activity.finish();
            activity.setResult(WidgetConfigureActivity.DEFAULT_RESULT);
            activity.finish();
        }
    }

    static void onSearchQueryChanged(WidgetConfigureActivity widgetConfigureActivity, String newText) {
        widgetConfigureActivity.filterProjects(newText);
    }

    @SuppressLint("CheckResult")
    private void fetchProjects() {
        // The token defaults to <error> when none is stored, so the value is never null and
        // checkNotNull passes.
        SharedPreferences sharedPref = getSharedPreferences("Settings", 0);
        String tempDs = sharedPref.getString("apiToken", "<error>");
        Intrinsics.checkNotNull(tempDs);

        // subscribeOn moves the TaskListLoader call onto the registry scheduler wherever it sits
        // in the chain. observeOn delivers the list to kind 2, and any error to kind 3, on the
        // main thread, where views may be touched.
        Maybe.fromCallable(new TaskListLoader(this, widgetType, tempDs))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(SchedulerRegistry.getScheduler())
                .subscribe(new ConfigureCallback(this, 2), new ConfigureCallback(this, 3));
    }

    private void filterProjects(String newText) {
        filteredProjects.clear();

        // A blank or whitespace-only query shows every project.
        if (newText.trim().isEmpty()) {
            filteredProjects.addAll(allProjects);
        } else {
            for (Project project : allProjects) {
                // Case-insensitive substring match on the name, lowercasing with the default
                // locale. For example, Shop matches Groceries Shopping.
                if (project.getName().toLowerCase().contains(newText.toLowerCase())) {
                    filteredProjects.add(project);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // appWidgetId is the key that AppWidgetManager.EXTRA_APPWIDGET_ID uses. widgetType
            // falls back to 0 when its extra is missing.
            appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            widgetType = extras.getInt("com.meldalin.android.widget.CLASS");
        }

        // Without a valid id, the activity finishes before any view or list is set up.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Boolean flag;

        SharedPreferences sharedPref = getSharedPreferences("DARK_MODE_", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "getSharedPreferences(...)");
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Dark mode is stored per widget, for example under key DARK_MODE_42 for widget 42, and
        // defaults to whether the system is in night mode.
        String darkModeKey = "DARK_MODE_" + appWidgetId;
        Boolean nightModeDefault = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

        flag = sharedPref.getBoolean(darkModeKey, nightModeDefault);
        // The theme is set before setContentView so the inflated views use it.
        if (flag) {
            setTheme(R.style.MainTheme_Dark);
        } else {
            setTheme(R.style.MainTheme);
        }

        WindowManager windowService = (WindowManager) getSystemService(WINDOW_SERVICE);
        // rotation is a Surface.ROTATION_* value, 0 to 3. The current orientation is locked:
        // landscape at rotation 3 becomes reverse landscape, portrait at rotation 2 becomes
        // reverse portrait, and any other orientation value locks landscape.
        int rotation = windowService.getDefaultDisplay().getRotation();
        switch (getResources().getConfiguration().orientation) {
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == 0 || rotation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                if (rotation == 0 || rotation == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_project_selection);

        refreshLayout = findViewById(R.id.refresh_layout);
        // Kind 1 serves only as the pull-to-refresh listener; its onRefresh() fetches again.
        refreshLayout.setOnRefreshListener(new ConfigureCallback(this, 1));
        // The spinner shows from the start and stops in onProjectsLoaded or in the error callback.
        refreshLayout.setRefreshing(true);
        // The spinner's background color follows the same dark flag as the theme.
        refreshLayout.setProgressBackgroundColorSchemeColor((int) getResources().getColor(flag ? R.color.color_secondary : R.color.color_primary));
        refreshLayout.setColorSchemeResources(R.color.color_black_40, R.color.color_black_60, R.color.color_dark_gray, R.color.color_red, R.color.icon_color_red, R.color.color_orange, R.color.icon_color_orange, R.color.icon_color_yellow, R.color.color_green, R.color.icon_color_green, R.color.color_blue, R.color.color_indigo, R.color.color_violet, R.color.icon_color_violet);

        int title = widgetType == 5 ? R.string.select_area : R.string.select_project;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(title));
        }

        // Both lists exist before the adapter is built on filteredProjects and before any load can
        // call onProjectsLoaded.
        allProjects = new ArrayList<>();
        filteredProjects = new ArrayList<>();

        adapter = new ProjectAdapter(filteredProjects);

        RecyclerView listView = (RecyclerView) findViewById(R.id.projectList);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);

        // Each clicked project goes to ConfigureCallback kind 0 on the main thread.
        adapter.clicks().observeOn(AndroidSchedulers.mainThread()).subscribeOn(SchedulerRegistry.getScheduler()).forEach(new ConfigureCallback(this, 0));

        // The load starts last, once every view and list it updates is in place.
        fetchProjects();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_widget_configure, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();

        // Same dark-mode lookup as in onCreate. The icon becomes white on dark and black on light.
        SharedPreferences sharedPref = getSharedPreferences("DARK_MODE_", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "getSharedPreferences(...)");

        boolean darkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        darkMode = sharedPref.getBoolean("DARK_MODE_" + appWidgetId, darkMode);

        if (darkMode) {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            item.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }

        if (searchView != null) {
            // Every query change or submit refilters the list. Returning false leaves the
            // SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    onSearchQueryChanged(WidgetConfigureActivity.this, newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    onSearchQueryChanged(WidgetConfigureActivity.this, newText);
                    return false;
                }
            });
        }
        return true;
    }
}
