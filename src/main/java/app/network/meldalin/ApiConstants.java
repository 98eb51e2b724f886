/*
 * Holds the upload endpoint and timeouts and builds the multipart body that shares a task together
 * with files. sendTasks first takes the task's parts from TaskOperation and copies them into a new
 * form. It then opens each URI through the content resolver and adds one streaming file part,
 * named by AppHelpers.displayName. The streams are opened while the body is built but read only
 * when the HTTP client writes it, and the body is marked one-shot.
 */
package app.network.meldalin;

import android.content.Context;
import android.net.Uri;

import app.util.AppHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The task API's address and the shape of the share upload.
 */
public final class ApiConstants {
    /**
     * Read once. The system property meldalin.api points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("meldalin.api", "https://api.meldalin.com");
    /**
     * Takes a task with its files in one multipart request and answers {"task": {...}}.
     */
    public static final String SHARE_URL = BASE_URL + "/task/upload";
    /**
     * Minutes for each of the upload's connect, write and read timeouts.
     */
    public static final long TIMEOUT = 2;
    /**
     * Form field names. Every file goes under the same FILE_PART name, so several files repeat
     * that name.
     */
    public static final String TASK_PART = "task";
    public static final String FILE_PART = "file";

    /**
     * Builds the upload body: the task part as TaskOperation kind 1 builds it, then one part per
     * file. Nothing is sent here. A file that can't be opened throws IOException.
     */
    public static RequestBody sendTasks(Context context, Boolean priority, String title, String comment, String dueDate, List uris) throws IOException {
        // The cast expects TaskOperation's result to be a MultipartBody. Only its parts are
        // reused, so the new builder, with its own boundary, can append the files after them.
        MultipartBody task = (MultipartBody) new TaskOperation(title, priority, comment, dueDate).call();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartBody.Part part : task.parts()) {
            builder.addPart(part);
        }
        // Each element must be a Uri. An empty list gives a body that holds only the task's parts.
        for (Object item : uris) {
            Uri uri = (Uri) item;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, and that case fails the same way as a file that
            // can't be opened.
            if (stream == null) {
                throw new IOException("Cannot read " + uri);
            }
            String type = context.getContentResolver().getType(uri);
            // When the provider reports no type, the part is sent as generic binary.
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            builder.addFormDataPart(FILE_PART, AppHelpers.displayName(context, uri), new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public boolean isOneShot() {
                    // The stream can be read only once, so OkHttp must not retry by writing this
                    // body a second time.
                    return true;
                }

                // The file is streamed, since all files together may reach 100 MB.
                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Closing the Okio source also closes the resolver's stream once it is copied.
                    try (Source source = Okio.source(stream)) {
                        sink.writeAll(source);
                    }
                }
            });
        }
        return builder.build();
    }
}
