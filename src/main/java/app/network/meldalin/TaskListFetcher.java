/*
 * Sends one form-encoded POST to BASE_URL/task describing a task-list query and parses the JSON
 * reply into a TaskItem. The constructor captures the query parameters and token. call() then
 * builds the body, performs the blocking request and returns an empty TaskItem when anything
 * fails.
 */
package app.network.meldalin;

import android.net.Uri;

import app.meldalin.TaskItem;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskListFetcher implements Callable {
    public final String name;
    /**
     * When true, next=true is added to the request body.
     */
    public final boolean hasNext;
    public final String dateTime;
    public final String listType;
    public final String filterId;
    public final String token;

    public TaskListFetcher(String name, String dateTime, String listType, String filterId, String token, boolean hasNext) {
        this.name = name;
        this.hasNext = hasNext;
        this.dateTime = dateTime;
        this.listType = listType;
        this.filterId = filterId;
        this.token = token;
    }

    @Override
    public final Object call() {
        TaskItem holder = new TaskItem();
        Charset charset;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // name and dateTime go through Uri.encode, which turns a space into %20, while
            // filterId is appended as given. Example: name "Work list", hasNext true, blank
            // dateTime, listType "project" and filterId "12" give
            // name=Work%20list&next=true&project_id=12.
            String body = "name=" + Uri.encode(name);
            if (hasNext) body += "&next=true";
            // dateTime must be non-null, since trim() is called on it; a blank value leaves out
            // the datetime field.
            if (!dateTime.trim().isEmpty())
                body += "&datetime=" + Uri.encode(dateTime);
            // listType must be non-null, because a string switch throws NullPointerException on
            // null. Values other than "project" and "context" add no filter field.
            switch (listType) {
                case "project":
                    body += "&project_id=" + filterId;
                    break;
                case "context":
                    body += "&con_list=" + filterId;
                    break;

            }

            URL requestURL = new URL(ApiConstants.BASE_URL + "/task");
            charset = StandardCharsets.UTF_8;
            byte[] postDataBytes = body.getBytes(charset);
            int size = postDataBytes.length;
            urlConnection = (HttpURLConnection) requestURL.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(size));
            urlConnection.setRequestProperty("Client", "YOUR_CLIENT_ID");
            urlConnection.setRequestProperty("Authorization", token);
            urlConnection.setUseCaches(false);

            // Headers are set before getOutputStream(), which opens the connection, so the
            // connect() that follows has no further effect.
            try (DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream())) {
                out.write(postDataBytes);
            }

            urlConnection.connect();

            InputStream inputStream;
            // For an error status, getInputStream throws IOException, so the request ends in the
            // catch below with the default TaskItem.
            inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (inputStream == null) {
                return holder;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            if (buffer.length() != 0) {
                StringBuilder stringBuilder = buffer;
                String response = stringBuilder.toString();
                JSONObject json = new JSONObject(response);
                holder = new TaskItem(json);
                return holder;

            }
        } catch (final IOException e) {
            e.printStackTrace();
            return holder;
        } catch (final JSONException e) {
            // JSON errors are only logged; execution reaches the final return and yields the
            // default TaskItem.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return holder;
    }
}
