/*
 * Performs one HTTP exchange with the task service, chosen by which constructor built the object.
 * The String constructor sets mode 0, which GETs a list's tasks, parses the JSON array and returns
 * an ArrayList of TaskItem for the entries not completed. The Boolean constructor sets mode 1,
 * which PUTs a form body holding an id and a next flag and returns the response text. Caught I/O
 * and JSON failures are logged or ignored and yield an empty string or the list built so far.
 */
package app.network.meldalin;

import app.meldalin.TaskItem;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MeldalinTaskFetcher implements Callable
{
    // 0 loads the open tasks of a list, 1 sends a task's "next" flag
    public final int mode;
    public final String itemId;
    public final String authKey;
    /**
     * Holds a String auth token in mode 0 and a Boolean flag in mode 1; call() casts it according
     * to mode.
     */
    public final Object payload;

    /**
     * In call() the roles are: id picks the list, authKey is sent as the id query parameter, and
     * payload becomes the Authorization header.
     */
    public MeldalinTaskFetcher(final String id, final String authKey, final String payload) {
        this.mode = 0;
        this.itemId = id;
        this.authKey = authKey;
        this.payload = payload;
    }

    /**
     * Here itemId goes into the form body and authKey into the Authorization header.
     */
    public MeldalinTaskFetcher(final Boolean payload, final String itemId, final String authKey) {
        this.mode = 1;
        this.itemId = itemId;
        this.payload = payload;
        this.authKey = authKey;
    }

    @Override
    public final Object call() {
        final Object payload = this.payload;
        final int mode = this.mode;
        String s = null;
        final String itemId = this.itemId;
        final String authKey = this.authKey;
        switch (mode) {
            // Listed first but still matched only when mode is not 0; every path inside returns,
            // so control never falls through into case 0.
            default: {
                final Boolean b = (Boolean)payload;
                try {
                    final URL url = new URL(ApiConstants.BASE_URL + "/task");
                    // Content-Length must count encoded bytes, not characters, so the body is
                    // converted to UTF-8 first; itemId 42 with true gives id=42&next=true, 15
                    // bytes.
                    final byte[] bytes = ("id=" + itemId + "&next=" + b.toString()).getBytes(StandardCharsets.UTF_8);
                    final int length = bytes.length;
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    BufferedReader reader = null;
                    try {
                        connection.setRequestMethod("PUT");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", Integer.toString(length));
                        connection.setRequestProperty("Client", "YOUR_MELDALIN_CLIENT_ID");
                        connection.setRequestProperty("Authorization", authKey);
                        connection.setRequestProperty("Connection", "close");
                        connection.setUseCaches(false);
                        // The body is written and its stream closed before the response is read;
                        // getOutputStream already opens the connection, so the later connect() has
                        // nothing left to do.
                        try (OutputStream os = new DataOutputStream(connection.getOutputStream()))
                        {
                            os.write(bytes);
                        }
                        connection.connect();
                        // For an error status this throws, and the catch below turns that into an
                        // empty string.
                        final InputStream is = connection.getInputStream();
                        final StringBuilder sBuilder = new StringBuilder();
                        if (is != null) {
                            reader = new BufferedReader(new InputStreamReader(is));
                            String line;
                            // readLine strips line endings, so each line is re-terminated with a
                            // newline; a body of ok comes back as ok followed by one newline.
                            while ((line = reader.readLine()) != null) {
                                sBuilder.append(line);
                                sBuilder.append("\n");
                            }
                            Intrinsics.checkNotNullParameter(sBuilder.toString(), "msg");
                            line = sBuilder.toString();
                            s = line;
                        }
                        else {
                            s = "";
                        }
                        return s;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        return "";
                    }
                    finally {
                        final boolean b2 = connection != null;
                        if (b2) {
                            connection.disconnect();
                        }
                        if (reader != null) {
                            try {
                                reader.close();
                            }
                            catch (IOException ex) {}
                        }
                    }
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                    return "";
                }
            }
            case 0: {
                final String token = (String)payload;
                final ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
                String queryValue = "";
                // The inbox list is requested with type project; any other id is used as the type
                // itself, and a null itemId throws here, outside every handler.
                if (itemId.equals("inbox")) {
                    queryValue = "project";
                }
                else {
                    queryValue = itemId;
                }
                HttpURLConnection connection = null;
                BufferedReader reader2 = null;
                try {
                    // Values are concatenated into the query as given; with itemId inbox and
                    // authKey 7 the request is /tasks?type=project&id=7.
                    connection = (HttpURLConnection)new URL(ApiConstants.BASE_URL + "/tasks?type=" + queryValue + "&id=" + authKey).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Client", "YOUR_MELDALIN_CLIENT_ID");
                    connection.setRequestProperty("Authorization", token);
                    connection.setRequestProperty("Connection", "close");
                    connection.connect();
                    try {
                        final InputStream connectionSTream = connection.getInputStream();
                        try {
                            final StringBuilder result = new StringBuilder();
                            if (connectionSTream != null) {
                                reader2 = new BufferedReader(new InputStreamReader(connectionSTream));
                                String line2 = null;
                                while ((line2 = reader2.readLine()) != null) {
                                    result.append(line2);
                                    result.append("\n");
                                }
                                s = result.toString();
                                // An empty body leaves the list empty instead of failing in the
                                // JSON parser.
                                if (!s.isEmpty()) {
                                    final JSONArray jArray = new JSONArray(s);
                                    for (int i = 0; i < jArray.length(); ++i) {
                                        final JSONObject oneObject = jArray.getJSONObject(i);
                                        // A missing or non-boolean completed field throws
                                        // JSONException, which ends the loop and returns only the
                                        // tasks added before it.
                                        final boolean completed = oneObject.getBoolean("completed");
                                        if (!completed) {
                                            // Example: [{completed:false},{completed:true}] yields
                                            // one TaskItem built from the first object.
                                            final TaskItem taskItem = new TaskItem(oneObject);
                                            tasks.add(taskItem);
                                        }
                                    }
                                }
                            }
                            if (connectionSTream != null) {
                                connectionSTream.close();
                            }
                        }
                        catch (Throwable t) {
                            if (connectionSTream != null) {
                                try {
                                    connectionSTream.close();
                                }
                                catch (Throwable exception) {
                                    t.addSuppressed(exception);
                                }
                            }
                            throw t;
                        }
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return tasks;
                }
                catch (IOException e4) {}
                catch (JSONException e5) {
                    e5.printStackTrace();
                }
                finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader2 != null) {
                        try {
                            reader2.close();
                        }
                        catch (IOException e6) {}
                    }
                }
                return tasks;
            }
        }
    }
}
