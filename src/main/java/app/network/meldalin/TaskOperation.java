/*
 * Puts three unrelated operations behind one Callable, and the meaning of taskId, type, body and
 * payload changes with kind. Kind 0 posts a form-encoded comment and reports whether any reply
 * text came back. Kind 1 does no network I/O and only assembles a multipart form for creating a
 * task. Other kinds GET a listing and parse it into a Project, using the Context held in payload.
 * The four-argument constructor always yields kind 1; the five-argument one takes the kind and
 * stores requestUrl in type and token in body.
 */
package app.network.meldalin;

import android.content.Context;
import android.net.Uri;

import okhttp3.MultipartBody;
import app.meldalin.Project;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of three operations chosen by kind. The result type depends on kind: a Boolean for 0,
 * the multipart body built for 1, and a Project for anything else.
 */
public final class TaskOperation implements Callable {
    public final int kind;

    /**
     * Holds a String token for kind 0, a Boolean importance flag for kind 1 and a Context
     * otherwise. call() casts it to match, so a mismatched type throws ClassCastException.
     */
    public final Object payload;
    public final String taskId;
    public final String type;
    public final String body;


    /**
     * For kind 1, taskId is the task name, type is optional first-comment text and body is an
     * optional datetime.
     */
    public TaskOperation(String taskId, Boolean state, String type, String body) {
        this.kind = 1;
        this.payload = state;
        this.taskId = taskId;
        this.type = type;
        this.body = body;
    }

    /**
     * Kind 0 uses taskId, type and body as the comment's fields. The default kind uses taskId as
     * the path segment, type as the id query value and body as the Authorization header.
     */
    public TaskOperation(int type, Object payload, String taskId, String requestUrl, String token) {
        this.kind = type;
        this.taskId = taskId;
        this.type = requestUrl;
        this.body = token;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        // 0 posts a comment, 1 builds a request body for a new task, anything else loads a list
        switch (this.kind) {
            case 0:
                // For kind 0 the Authorization header comes from payload, because the body field
                // carries the comment text here.
                String token = (String) this.payload;
                Boolean flag = null;
                HttpURLConnection connection = null;
                try {
                    Charset charset = StandardCharsets.UTF_8;

                    // Each value is form-encoded, so an '&', '+', '%' or '=' inside it stays in its field.
                    String body = "task_id=" + URLEncoder.encode(this.taskId, "UTF-8") + "&" + "type="
                            + URLEncoder.encode(this.type, "UTF-8") + "&" + "body=" + URLEncoder.encode(this.body, "UTF-8");
                    URL requestURL = new URL(ApiConstants.BASE_URL + "/task/comment");
                    byte[] postDataBytes = body.getBytes(charset);
                    int size = postDataBytes.length;
                    connection = (HttpURLConnection) requestURL.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(size));
                    connection.setRequestProperty("Client", "YOUR_CLIENT_ID");
                    connection.setRequestProperty("Authorization", token);
                    connection.setUseCaches(false);

                    try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                        out.write(postDataBytes);
                    }

                    connection.connect();

                    InputStream stream = connection.getInputStream();
                    StringBuilder buffer = new StringBuilder();
                    if (stream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line).append("\n");
                        }
                        final String readStream;
                        readStream = buffer.toString();
                        // Success only means the reply had at least one line; neither the status
                        // nor the content is inspected. An IOException, including one raised by
                        // getInputStream for an error status, gives false.
                        if (readStream.length() == 0) {
                            flag = Boolean.valueOf(false);
                        } else {
                            flag = Boolean.valueOf(true);
                        }
                    } else {
                        flag = Boolean.valueOf(false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    flag = Boolean.valueOf(false);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return flag;
            case 1:
                Boolean important = (Boolean) this.payload;
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                JSONObject body = new JSONObject();
                JSONArray comments = new JSONArray();

                JSONObject object = new JSONObject();
                try {
                    // Unboxing important throws NullPointerException if payload is null. With
                    // taskId "Buy milk" and important true, the name becomes "Buy milk #!".
                    final String name = (important == true) ? this.taskId + " #!" : this.taskId;
                    body.put("name", name);
                    // comments is always stored. It holds one {"body": type} entry when type is
                    // non-blank and is otherwise an empty array.
                    if (this.type != null && !this.type.trim().isEmpty()) {
                        object.put("body", this.type);
                        comments.put(object);
                    }
                    // body must be non-null here, and a blank value leaves datetime out. Example:
                    // "Buy milk" with important false and blank type and body gives only a name
                    // and an empty comments array.
                    if (!this.body.trim().isEmpty())
                        body.put("datetime", this.body);
                    body.put("comments", comments);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // The JSON text becomes one form field named ApiConstants.TASK_PART. After a
                // JSONException above, the partly filled object is still added.
                builder.addFormDataPart(ApiConstants.TASK_PART, body.toString());
                return builder.build();
            default:
                Project holder = new Project();
                Context context = (Context) this.payload;
                String root = "project";

                // the inbox is loaded through the project endpoint
                if (!this.taskId.equals("inbox")) {
                    // Any other taskId becomes the path segment itself: "context" with type "3"
                    // requests BASE_URL/context?id=3, while "inbox" with type "5" requests
                    // BASE_URL/project?id=5.
                    root = this.taskId;
                }
                Intrinsics.checkNotNullParameter("class: " + this.taskId, "msg");
                final String stringSeries = this.body;

                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                try {
                    final Uri uri = Uri.parse(ApiConstants.BASE_URL)
                            .buildUpon()
                            .appendPath(root)
                            .appendQueryParameter("id", this.type)
                            .build();
                    URL baseURL = new URL(uri.toString());

                    Intrinsics.checkNotNullParameter(baseURL.toString(), "msg");
                    urlConnection = (HttpURLConnection) baseURL.openConnection();
                    urlConnection.setRequestProperty("Client", "YOUR_CLIENT_ID");
                    urlConnection.setRequestProperty("Authorization", stringSeries);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    InputStream inputStream;
                    // Only a 200 response is read; any other status leaves the stream null and
                    // returns the empty Project. An IOException from getResponseCode is handled by
                    // the catch.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = null;
                    }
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
                        // taskId as given, including "inbox", is passed to Project along with the
                        // Context.
                        holder = new Project(json, this.taskId, context);
                        return holder;

                    }
                } catch (IOException ignored) {
                    return holder;
                } catch (JSONException e) {
                    // JSON errors are logged and fall through to return the empty Project.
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
        }
    }
}
