/*
 * Handles the HTTP response of a file upload for a ShareCallback. run reads the body as text,
 * parses it as JSON, shows the success toast with the created task's name and deletes the
 * activity's temp files. Failures while reading or parsing are printed and shown through
 * ShareTaskRunnable kind 0. A null body is reported through AppHelpers.reportError instead. A
 * failure while getting the body's source ends the run with only a printed trace.
 */
package com.meldalin.mobile.quickadd.share;

import android.widget.Toast;

import app.util.AppHelpers;

import com.meldalin.mobile.R;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

import okio.BufferedSource;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public final class ShareUploadRunnable implements Runnable {
    public final Response call;
    public final ShareCallback host;

    public ShareUploadRunnable(ShareCallback shareCallback, Response httpCall) {
        this.host = shareCallback;
        this.call = httpCall;
    }

    @Override
    public final void run() {
        Response call = this.call;
        ShareCallback shareCallback = this.host;
        // Throws NullPointerException at once if the host is null.
        shareCallback.getClass();
        ResponseBody response;
        try {
            // A failure here is printed and shown as the loading error.
            response = call.body();
        } catch (Exception e) {
            e.printStackTrace();
            new ShareTaskRunnable(shareCallback, 0).run();
            return;
        }
        ShareActivity activity = shareCallback.activity;
        ResponseBody response2;
        BufferedSource source;
        try {
            // A null body gets no toast; the run reports it and ends.
            if (response == null) {
                AppHelpers.reportError(activity.getApplicationContext(), new Throwable("ResponseBody was null when sending files"));
                return;
            }
            response2 = call.body();
            source = response2.source();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String body;
        try {
            MediaType mediaType = response2.contentType();
            Charset charset;
            // mediaType.charset falls back to UTF-8 when the type names no charset. For example,
            // application/json; charset=ISO-8859-1 decodes as ISO-8859-1, while plain
            // application/json decodes as UTF-8.
            if (mediaType == null || (charset = mediaType.charset(Charsets.UTF_8)) == null) {
                charset = Charsets.UTF_8;
            }
            // readBomAsCharset lets a byte-order mark at the start of the body override the chosen
            // charset.
            body = source.readString(Util.readBomAsCharset(source, charset));
        } catch (Throwable failure) {
            // close the source with the failure attached, then rethrow it
            try {
                throw failure;
            } catch (Throwable rethrown) {
                try {
                    CloseableKt.closeFinally(source, failure);
                    throw rethrown;
                } catch (Exception e) {
                    e.printStackTrace();
                    new ShareTaskRunnable(shareCallback, 0).run();
                    return;
                }
            }
        }
        try {
            // On the success path the source is closed, with no failure attached, before the body
            // is parsed.
            CloseableKt.closeFinally(source, null);
            // Expects a body like {"task": {"name": ...}}. Any other shape throws, is printed and
            // shown as the loading error, and the temp files are then kept.
            JSONObject task = (JSONObject) new JSONObject(body).get("task");
            Toast.makeText(activity.getApplicationContext(), String.format(activity.getResources().getString(R.string.success_task_added), task.get("name")), Toast.LENGTH_LONG).show();
            for (File file : activity.getTempFiles()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ShareTaskRunnable(shareCallback, 0).run();
        }
    }
}
