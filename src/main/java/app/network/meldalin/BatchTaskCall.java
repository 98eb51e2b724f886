/*
 * Bundles the arguments for one task upload and, when run as a Callable, hands them all to
 * ApiConstants.sendTasks and returns its result unchanged.
 */
package app.network.meldalin;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BatchTaskCall implements Callable
{
    public final String authToken;
    public final String label;
    public final Context context;
    public final List items;
    public final Boolean enabled;
    public final String source;

    /**
     * The given list itself is stored rather than a copy, so changes made to it before call() runs
     * are sent too.
     */
    public BatchTaskCall(final Context context, final Boolean enabled, final String source, final String authToken, final String label, final ArrayList items) {
        this.items = items;
        this.enabled = enabled;
        this.authToken = authToken;
        this.source = source;
        this.label = label;
        this.context = context;
    }

    @Override
    public final Object call() throws IOException {
        final List items = this.items;
        final Boolean enabled = this.enabled;
        String source = this.source;
        String authToken = this.authToken;
        String label = this.label;
        return ApiConstants.sendTasks(this.context, enabled, source, authToken, label, items);
    }
}
