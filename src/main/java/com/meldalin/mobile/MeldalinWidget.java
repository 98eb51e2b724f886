/*
 * Drives the home-screen task-list widget. For each widget it reads the saved title, color,
 * project id and class, builds the RemoteViews with click intents for adding, refreshing, opening
 * and completing tasks, and binds the list to MeldalinWidgetService. onUpdate also starts a
 * StackRemoteViewsFactory.FetchTasks download for every widget whose stored class is non-empty.
 * onReceive routes the broadcasts these intents send: list taps open a task in CordovaApp or mark
 * it done, ADD_ACTION stores a new task, REFRESH_ACTION fetches again, and the updateAllWidgets
 * broadcast runs onUpdate again. The per-widget SharedPreferences file "Widget_<id>" maps task ids
 * to task names.
 */
package com.meldalin.mobile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.FormatFlagsConversionMismatchException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
// AppWidgetProvider extends BroadcastReceiver
public class MeldalinWidget extends AppWidgetProvider {
    /**
     * Action of the template intent attached to the list; onReceive reads the tapped task id from
     * EXTRA_ITEM when this action arrives.
     */
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";

    /**
     * ADD_ACTION broadcasts carry a task's JSON text under TASK_ID, which onReceive parses and
     * stores.
     */
    public static final String ADD_ACTION = "com.example.android.stackwidget.ADD_ACTION";
    public static final String TASK_ID = "com.example.android.stackwidget.ADD_TASK_ID";

    /**
     * Action of the refresh button's broadcast, which onReceive handles by fetching the widget's
     * tasks again.
     */
    private static final String REFRESH_ACTION = "com.example.android.stackwidget.REFRESH_ACTION";

    /**
     * Extra naming the control in a list row that was tapped: a missing value means the row
     * itself, and "done" completes the task.
     */
    public static final String MyOnClick = "com.example.android.stackwidget.myOnClickTag";
    /**
     * Extra holding the widget id array sent by updateAllWidgets; when it is present, onReceive
     * calls onUpdate.
     */
    private static final String WIDGET_IDS_KEY ="com.example.android.stackwidget.WIDGET_IDS_KEY";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        CharSequence widgetProjectId,widgetProjectClass;
        for (int i = 0; i < N; i++) {
            Log.e("MeldalinWidget","onUpdate? "+i);
            int appWidgetId = appWidgetIds[i];
            widgetProjectId = WidgetConfigureActivity.loadProjectPref(context,appWidgetId);
            widgetProjectClass = WidgetConfigureActivity.loadClass(context,appWidgetId);
            // Only widgets with a non-empty stored class start a fetch, but every widget is still
            // redrawn below.
            if(!widgetProjectClass.equals("")) {
                // A bare intent carries the widget id, project id and class under the same keys
                // that updateAppWidget puts on the service intent.
                Intent intent = new Intent();
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra( "appWidgetProjectId", widgetProjectId);
                intent.putExtra( "com.meldalin.android.widget.CLASS", widgetProjectClass);
                StackRemoteViewsFactory stackRemoteViewsFactory = new StackRemoteViewsFactory(context, intent);
                // FetchTasks is an inner class, so it is created from a factory instance;
                // arguments go class first, then project id, as in the REFRESH_ACTION branch.
                StackRemoteViewsFactory.FetchTasks task = stackRemoteViewsFactory.new FetchTasks();
                task.execute(widgetProjectClass.toString(), widgetProjectId.toString());
            }
            updateAppWidget(context, appWidgetManager, appWidgetIds[i],true);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Removing a widget drops its title setting and wipes its "Widget_<id>" task file;
            // commit writes synchronously before the broadcast returns.
            WidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences("Widget_" + appWidgetId, 0);
            prefs.edit().clear().commit();
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {}

    /**
     * Shorthand that passes reload as false.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        updateAppWidget(context,appWidgetManager,appWidgetId,false);
    }
    /**
     * Builds the full RemoteViews for one widget from its saved preferences and pushes it to the
     * AppWidgetManager. Every PendingIntent uses the widget id as its request code, so widgets
     * don't overwrite each other's intents, and FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing one.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, boolean reload) {


        // The saved loading flag decides which view stands in for an empty list; see setEmptyView
        // below.
        boolean is_loading = WidgetConfigureActivity.loadLoading(context, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.meldalin_widget);
        CharSequence widgetText = WidgetConfigureActivity.loadTitlePref(context, appWidgetId);

        views.setTextViewText(R.id.appwidget_text, widgetText);
        // The stored color is hex digits without the leading #, e.g. "3F51B5" becomes "#3F51B5";
        // Color.parseColor throws IllegalArgumentException on text it cannot parse.
        int color = Color.parseColor("#"+WidgetConfigureActivity.loadColorPref(context,appWidgetId));
        views.setInt(R.id.bgcolor, "setColorFilter", color);

        CharSequence widgetProjectId = WidgetConfigureActivity.loadProjectPref(context, appWidgetId);
        CharSequence widgetProjectClass = WidgetConfigureActivity.loadClass(context, appWidgetId);

        Intent add_intent = new Intent(context, AddTaskActivity.class);
        add_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        add_intent.putExtra( "appWidgetProjectId", widgetProjectId);
        add_intent.putExtra( "com.meldalin.android.widget.CLASS", widgetProjectClass);
        // NO_HISTORY keeps the add screen off the back stack once the user leaves it.
        add_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        int add_task_flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // This shares its request code with the title intent below, but the target component
        // differs, so Android keeps them as separate PendingIntents.
        PendingIntent pendingAddIntentClick = PendingIntent.getActivity(context, appWidgetId, add_intent, add_task_flags);
        views.setOnClickPendingIntent(R.id.add_button,pendingAddIntentClick);

        Intent refresh_intent = new Intent(context,MeldalinWidget.class);
        refresh_intent.setAction(REFRESH_ACTION);
        refresh_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refresh_intent.putExtra( "appWidgetProjectId", widgetProjectId);
        refresh_intent.putExtra( "com.meldalin.android.widget.CLASS", widgetProjectClass);

        int refresh_flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // This shares its request code with the list template below, but the action differs, so
        // the two broadcasts stay distinct.
        PendingIntent pendingRefreshIntentClick = PendingIntent.getBroadcast(context, appWidgetId, refresh_intent, refresh_flags);
        views.setOnClickPendingIntent(R.id.refresh_button,pendingRefreshIntentClick);

        String url;
        switch (widgetProjectClass.toString()){
            case "project":
                url = "#projects-"+widgetProjectId;
                break;
            case "context":
                url = "#contexts-"+widgetProjectId;
                break;
            default:
                url = "#na";
                break;
        }

        url = "http://app.meldalin.com/"+url;
        Intent pro_intent = new Intent(context, CordovaApp.class);
        pro_intent.setAction(Intent.ACTION_VIEW);
        pro_intent.setData(Uri.parse(url));
        pro_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Clicking the title opens the project or context in the app
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingProIntentClick = PendingIntent.getActivity(context, appWidgetId, pro_intent, flags);
        views.setOnClickPendingIntent(R.id.appwidget_text,pendingProIntentClick);

        Log.e("MeldalinWidget","updateAppWidget "+widgetText);
        Intent svcIntent = new Intent(context, MeldalinWidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.putExtra( "appWidgetProjectId", widgetProjectId);
        svcIntent.putExtra( "com.meldalin.android.widget.CLASS", widgetProjectClass);


        //set the initiation data to be a URI with a data Uri scheme
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Intents that differ only in extras compare as equal, so the data URI set just above
        // gives each widget its own adapter binding instead of reusing another widget's.
        views.setRemoteAdapter(R.id.appwidget_list, svcIntent);

        // While loading is flagged, the loading panel shows for an empty list; otherwise the
        // empty-state view does.
        views.setEmptyView(R.id.appwidget_list, !is_loading ? R.id.empty_view : R.id.loadingPanel);

        Intent toastIntent = new Intent(context, MeldalinWidget.class);
        toastIntent.setAction(MeldalinWidget.TOAST_ACTION);
        toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // List rows share this single TOAST_ACTION template, and any fill-in extras a row supplies
        // arrive in onReceive merged into it.
        views.setPendingIntentTemplate(R.id.appwidget_list, toastPendingIntent);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Redraws every placed instance of this widget by broadcasting their ids to this receiver,
     * which passes them to onUpdate.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        int[] ids = man.getAppWidgetIds(new ComponentName(context, MeldalinWidget.class));

        // The broadcast names this receiver, as Android 8 and later deliver no implicit broadcast
        // to a receiver declared in the manifest.
        Intent updateIntent = new Intent(context, MeldalinWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids go under WIDGET_IDS_KEY rather than EXTRA_APPWIDGET_IDS, so AppWidgetProvider's
        // own update handling in super.onReceive finds no ids and onUpdate runs once, from the
        // last branch below.
        updateIntent.putExtra(MeldalinWidget.WIDGET_IDS_KEY, ids);
        context.sendBroadcast(updateIntent);
    }


    /**
     * Handles the widget's own actions first, then always passes the intent to super.onReceive,
     * which dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled and
     * onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // INVALID_APPWIDGET_ID is used when the intent names no widget, as with the
        // updateAllWidgets broadcast.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

         if (intent.getAction().equals(TOAST_ACTION)) {
             String buttonId = intent.getStringExtra(MyOnClick);
             String item = intent.getStringExtra(EXTRA_ITEM);

             // No button extra means the row itself was tapped, so the task opens in the app.
             if(buttonId==null) {
                 CharSequence widgetProjectId = WidgetConfigureActivity.loadProjectPref(context, appWidgetId);
                 String widgetProjectClass = WidgetConfigureActivity.loadClass(context, appWidgetId).toString();

                 String url;
                 switch (widgetProjectClass){
                     case "project":
                         url = "#projects-"+widgetProjectId;
                         break;
                     case "context":
                         url = "#contexts-"+widgetProjectId;
                         break;
                     default:
                         url = "#na";
                         break;
                 }

                 url = "http://app.meldalin.com/"+url+"/task-"+item;
                 Intent pro_intent = new Intent(context, CordovaApp.class);
                 pro_intent.setAction(Intent.ACTION_VIEW);
                 pro_intent.setData(Uri.parse(url));
                 // Starting an activity from a receiver context needs NEW_TASK, because there is
                 // no calling activity whose task it could join.
                 pro_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 context.startActivity(pro_intent);
             }else if(buttonId.equals("done")) {
                 SharedPreferences tasks_prefs = context.getSharedPreferences("Widget_" + appWidgetId, 0);
                 // The name is read before the key is removed below; otherwise the completion
                 // toast would only ever show "unknown".
                 String task_name = tasks_prefs.getString(item,"unknown");
                 Log.w("Widget", "Clicked button3 (" + item + ")");
                 // Remove the task from the widget list right away
                 SharedPreferences.Editor task_editor = tasks_prefs.edit();
                 task_editor.remove(item);
                 task_editor.commit();


                 AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                 // Makes the list reload its rows, so the removed task disappears before the
                 // server call finishes.
                 mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_list);

                 SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                 // The stored string goes out unchanged as the Authorization header; with no
                 // stored token, the fallback text is sent.
                 String apiToken = settings.getString("apiToken","<error>");

                 // The application context stays usable after this receiver call returns, so
                 // onPostExecute can still show its toast.
                 CompleteTask task = new CompleteTask(context.getApplicationContext());
                 task.execute(apiToken, item, task_name);

             }
        }else if(intent.getAction().equals(ADD_ACTION)) {
             // A new task is written to two files: "Widget_<id>" keeps id to name, and the shared
             // "Tasks" file keeps id to the full JSON.
             SharedPreferences widget_prefs = context.getSharedPreferences("Widget_" + appWidgetId, 0);
             SharedPreferences.Editor widget_editor = widget_prefs.edit();
             SharedPreferences.Editor tasks_editor = context.getSharedPreferences("Tasks", 0).edit();

             String JSONTask = intent.getStringExtra(TASK_ID);
            try {
                // Malformed JSON ends in the catch below, with nothing stored and no reload.
                Task task = new Task(new JSONObject(JSONTask));
                Log.i("attributesEditor",task.toString());
                widget_editor.putString(task.getId(), task.getName());
                tasks_editor.putString(task.getId(), JSONTask);
                // Both commits finish before the list is told to reload, so the reload sees the
                // new entry.
                widget_editor.commit();
                tasks_editor.commit();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(intent.getAction().equals(REFRESH_ACTION)){
             // The toast appears at once, while the fetch itself runs in the background in
             // FetchTasks.
             Toast.makeText(context, R.string.sending_request,Toast.LENGTH_LONG ).show();

             // These values come from the refresh intent built in updateAppWidget, not from stored
             // preferences.
             String WidgetProjectId = intent.getStringExtra( "appWidgetProjectId");
             String WidgetProjectClass = intent.getStringExtra( "com.meldalin.android.widget.CLASS");
             // The refresh intent is handed to the factory as it is, since it carries the widget
             // id and both extras.
             StackRemoteViewsFactory stackRemoteViewsFactory = new StackRemoteViewsFactory(context, intent);
             StackRemoteViewsFactory.FetchTasks task = stackRemoteViewsFactory.new FetchTasks();
             task.execute(WidgetProjectClass, WidgetProjectId);
         }else if(intent.hasExtra(WIDGET_IDS_KEY)) {
             int[] ids = intent.getExtras()
                     .getIntArray(WIDGET_IDS_KEY);
             this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
         }
        super.onReceive(context, intent);
    }

    // Calls the complete task API in the background
    public class CompleteTask extends AsyncTask<String, Void, String> {
        /**
         * Set from onReceive to the application context and read only in onPostExecute, on the
         * main thread.
         */
        private Context mContext;

        public CompleteTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... parameters) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL("https://api.meldalin.com/task");

                // Form body, e.g. task id 7 gives "id=7&completed=true".
                String sendString = "id="+parameters[1]+"&completed=true";

                byte[] postData       = sendString.getBytes(Charset.forName("UTF-8"));
                // Content-Length counts UTF-8 bytes, not characters, so it matches what is written
                // below.
                int    postDataLength = postData.length;
                Log.e("API",parameters[1]);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");

                connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty( "charset", "utf-8");
                connection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));

                connection.setRequestProperty("Client", "YOUR_CLIENT_ID");
                connection.setRequestProperty("Authorization",parameters[0]);
                connection.setRequestProperty("Connection","close");

                connection.setUseCaches(false);

                // Opening the output stream opens the connection, and try-with-resources closes it
                // once the body is written.
                try( DataOutputStream wr = new DataOutputStream( connection.getOutputStream())) {
                    wr.write( postData );
                }

                // Send the request
                connection.connect();

                // getInputStream throws IOException for HTTP error statuses such as 401 or 404, so
                // those land in the catch and yield null.
                InputStream inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed
                    // buffer for debugging.
                    buffer.append(line + "\n");
                }

                Log.e("API",buffer.toString());
                // Any non-empty response counts as success; its content is only logged, not
                // checked.
                if (buffer.length() == 0) {
                    // Stream was empty.
                    return null;
                }


            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block also runs on the early null returns, so the connection is
                // released on every path.
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("PlaceholderFragment", "Error closing stream", e);
                    }
                }
            }
            // On success the task name is returned, so onPostExecute can show it.
            return parameters[2];
        }

        @Override
        protected void onPostExecute(String name) {
            Log.e("CompleteTask","onPostExecute");
            Resources res = mContext.getResources();
            if(name != null) {
                try {
                    // task_completed serves as a format string filled with the trimmed name; a
                    // format mismatch is only logged, so no toast appears.
                    Toast.makeText(mContext, String.format( res.getString(R.string.task_completed), name.trim()), Toast.LENGTH_LONG).show();
                }catch (FormatFlagsConversionMismatchException e){
                    e.printStackTrace();
                }

            }
            else {
                Toast.makeText(mContext, res.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
            }

        }
    }
}
