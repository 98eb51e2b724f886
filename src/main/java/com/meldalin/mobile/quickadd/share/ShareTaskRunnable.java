/*
 * Runnable whose job is picked by kind. Kind 0 casts the target to a ShareCallback and shows the
 * short loading-error toast on its activity's application context. Any other kind casts the target
 * to a ShareActivity and clears Glide's disk cache.
 */
package com.meldalin.mobile.quickadd.share;

import android.widget.Toast;

import com.meldalin.mobile.R;

public final class ShareTaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ShareTaskRunnable(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ShareCallback callback = (ShareCallback) obj;
                Toast.makeText(callback.activity.getApplicationContext(), R.string.error_loading_projects, Toast.LENGTH_SHORT).show();
                return;
            default:
                ShareActivity activity = (ShareActivity) obj;
                com.bumptech.glide.Glide.get(activity).clearDiskCache();
                return;
        }
    }
}
