/*
 * Performs one blocking HTTP request per call() against ApiConstants.BASE_URL. It either fetches
 * one task as a TaskItem, or sends a PUT that marks a task completed and returns the raw response
 * text. The constructor fixes the mode, task id and authorization token, so an instance always
 * repeats the same request. Both branches read the whole response into a StringBuilder and
 * disconnect in finally. Failures are swallowed and an empty value is returned instead of an
 * exception.
 */
package app.network.meldalin;

import android.net.Uri;

import app.meldalin.TaskItem;
import kotlin.jvm.internal.Intrinsics;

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

public final class TaskFetcher implements Callable {
    /**
     * Selects the branch in call(): 0 yields a TaskItem and any other value yields a String, so
     * callers must cast the Object result to match.
     */
    public final int kind;

    public final String taskId;
    public final String token;

    public TaskFetcher(int kind, String taskId, String token) {
        this.kind = kind;
        this.taskId = taskId;
        this.token = token;
    }

    @Override
    public final Object call() {
        // 0 loads a single task, anything else marks it completed
        switch (kind) {
            case 0:
                // This default TaskItem is returned when nothing usable arrives: a null stream, an
                // IOException, an empty body, or unparsable JSON. getInputStream also throws
                // IOException when the server answers with an error status.
                TaskItem holder = new TaskItem();

                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                try {
                    // appendQueryParameter percent-encodes its value, so taskId "42" gives
                    // BASE_URL/task?id=42, and an id containing '&' stays one query value.
                    final Uri uri = Uri.parse(ApiConstants.BASE_URL)
                            .buildUpon()
                            .appendPath("task")
                            .appendQueryParameter("id", taskId)
                            .build();
                    URL url = new URL(uri.toString());
                    Intrinsics.checkNotNullParameter(url.toString(), "msg");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Client", "YOUR_CLIENT_ID");
                    urlConnection.setRequestProperty("Authorization", token);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuilder buffer = new StringBuilder();

                    if (inputStream == null) {
                        return holder;
                    }
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so each line is re-terminated with
                        // "\n" before the text is parsed.
                        buffer.append(line).append("\n");
                    }

                    if (buffer.length() != 0) {
                        String response = buffer.toString();
                        JSONObject json = new JSONObject(response);
                        holder = new TaskItem(json);
                        return holder;

                    }

                } catch (IOException ignored) {
                    return holder;
                } catch (JSONException e) {
                    // A parse failure is only printed; control falls through to the final return
                    // and yields the default TaskItem.
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return holder;
            default:
                HttpURLConnection connection2 = null;
                BufferedReader bufferedReader = null;
                try {
                    URL url2 = new URL(ApiConstants.BASE_URL + "/task");
                    Charset charset = StandardCharsets.UTF_8;
                    // taskId is inserted as given. For taskId "7" the body is
                    // "id=7&completed=true", which is 19 UTF-8 bytes, and that count becomes
                    // Content-Length.
                    String body = "id=" + taskId + "&completed=" + "true";
                    byte[] postDataBytes = body.getBytes(charset);
                    int size = postDataBytes.length;
                    connection2 = (HttpURLConnection) url2.openConnection();
                    connection2.setRequestMethod("PUT");
                    connection2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection2.setRequestProperty("charset", "utf-8");
                    connection2.setRequestProperty("Content-Length", Integer.toString(size));
                    connection2.setRequestProperty("Client", "YOUR_CLIENT_ID");
                    connection2.setRequestProperty("Authorization", token);
                    connection2.setRequestProperty("Connection", "close");
                    connection2.setUseCaches(false);

                    // All headers are set before getOutputStream(), because that call opens the
                    // connection and header changes are rejected afterwards. For the same reason,
                    // the connect() below has no further effect.
                    try (DataOutputStream out = new DataOutputStream(connection2.getOutputStream())) {
                        out.write(postDataBytes);
                    }
                    connection2.connect();

                    InputStream stream = connection2.getInputStream();
                    StringBuilder buffer = new StringBuilder();

                    if (stream != null) {
                        BufferedReader lineReader = new BufferedReader(new InputStreamReader(stream));
                        bufferedReader = lineReader;
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            buffer.append(line).append("\n");
                        }
                        Intrinsics.checkNotNullParameter(buffer.toString(), "msg");
                        String response = buffer.toString();
                        // The finally block still runs after this return, so the connection is
                        // closed before the caller receives the text.
                        return response;

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection2 != null) {
                        connection2.disconnect();
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reached after an IOException or a null stream; the empty string is this branch's
                // failure value.
                return "";
        }
    }
}
