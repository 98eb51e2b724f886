/*
 * Fetches projects or contexts from the list endpoint and turns each JSON entry not flagged
 * deleted into a Project, returned sorted by ItemOrderComparator. The request type comes from
 * listKind and the Authorization header from authToken. I/O and JSON failures are caught, so the
 * caller gets an empty or partial list instead of an exception.
 */
package app.network.meldalin;

import app.meldalin.Project;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskListLoader implements Callable
{
    public final String authToken;
    public final Context appContext;
    public final int listKind;

    public TaskListLoader(final Context appContext, final int listKind, final String authToken) {
        this.listKind = listKind;
        this.authToken = authToken;
        this.appContext = appContext;
    }

    @Override
    public final Object call() {
        final int listKind = this.listKind;
        final String authToken = this.authToken;
        final Context appContext = this.appContext;
        // Returned as is after any caught failure, so callers see an empty list rather than an
        // exception.
        final ArrayList<Project> projects = new ArrayList<Project>();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            Intrinsics.checkNotNullParameter("class: " + listKind, "msg");
            // 5 lists projects, 6 lists contexts
            String param;
            if (listKind == 5) {
                param = "project";
            }
            else if (listKind != 6) {
                param = "";
            }
            else {
                param = "context";
            }
            // Uri.Builder encodes the path and query; for kind 5 the URL is
            // BASE_URL/list?type=project.
            final Uri.Builder builder = Uri.parse(ApiConstants.BASE_URL).buildUpon();
            builder.appendPath("list").appendQueryParameter("type", param);
            final URL url = new URL(builder.build().toString());
            Intrinsics.checkNotNullParameter(url.toString(), "msg");
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("Client", "YOUR_MELDALIN_CLIENT_ID");
            connection.setRequestProperty("Authorization", authToken);
            connection.setRequestMethod("GET");
            connection.connect();
            final InputStream connectionStream = connection.getInputStream();
            final StringBuilder result = new StringBuilder();
            if (connectionStream != null) {
                reader = new BufferedReader(new InputStreamReader(connectionStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    result.append("\n");
                }
                // An empty body skips parsing and sorting, leaving the list empty.
                if (result.length() != 0) {
                    final String s = result.toString();
                    final JSONArray jArray = new JSONArray(s);
                    for (int i = 0; i < jArray.length(); ++i) {
                        final JSONObject oneObject = jArray.getJSONObject(i);
                        // Entries flagged deleted are dropped; entries with no flag, or any other
                        // flag value, are kept.
                        if (!oneObject.has("flag") || !oneObject.get("flag").equals("deleted")) {
                            // Each Project receives the same type string used in the request.
                            final Project project = new Project(oneObject, param, appContext);
                            projects.add(project);
                        }
                    }
                    // Sorting happens only after every entry has parsed, so a JSONException midway
                    // returns an unsorted partial list.
                    projects.sort(new ItemOrderComparator());
                }
            }
        }
        catch (IOException ex3) {}
        catch (JSONException ex4) {
            ex4.printStackTrace();
        }
        finally {
            // Runs after success or a caught failure, freeing the connection and reader before the
            // list is returned.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex5) {}
            }
        }
        return projects;
    }
}
