/*
 * Gives callers access to an ActivityResultRegistry held by whatever object implements it.
 */
package app.activity;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityRegistryProvider<I, O> {
    public ActivityResultRegistry getActivityResultRegistry();
}
