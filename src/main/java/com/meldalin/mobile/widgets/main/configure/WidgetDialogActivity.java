/*
 * Entry point for widget setup that shows WidgetModeDialog over a transparent window. onCreate
 * requires a stored API token and a valid widget id, finishing early otherwise, and sets a
 * cancelled result in advance. onActivityResult turns an OK result for request code 1 into this
 * activity's OK result, with the widget id added.
 */
package com.meldalin.mobile.widgets.main.configure;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.meldalin.mobile.R;

import app.widget.configure.WidgetModeDialog;

public class WidgetDialogActivity extends Activity {
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            intent.putExtra("appWidgetId", this.appWidgetId);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String apiToken = getSharedPreferences("Settings", MODE_PRIVATE).getString("apiToken", "<error>");
        Intrinsics.checkNotNull(apiToken);

        // <error> is the default returned when no token is stored, so it means there is no
        // account.
        if (apiToken.equals("<error>")) {
            Toast.makeText(getApplicationContext(), R.string.error_no_active_account, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Intent resultValue2 = new Intent();
        resultValue2.putExtra("appWidgetId", appWidgetId);
        // Preset so that leaving without finishing setup returns RESULT_CANCELED, which tells the
        // widget host not to add the widget.
        setResult(RESULT_CANCELED, resultValue2);

        // A transparent window, so only the dialog is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle args = new Bundle();
        // The dialog receives the id under widgetId.
        args.putInt("widgetId", appWidgetId);

        WidgetModeDialog dialogFragment = new WidgetModeDialog();
        dialogFragment.setArguments(args);

        dialogFragment.show(getFragmentManager(), "NoticeDialogFragment");

    }
}
