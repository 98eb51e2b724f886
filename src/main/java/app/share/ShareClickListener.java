/*
 * Click listener that, when its view is tapped, pushes the fixed text it was built with into the
 * adapter's events.
 */
package app.share;

import android.view.View;

public final class ShareClickListener implements View.OnClickListener {

    public final ShareAdapter adapter;
    public final String text;

    public ShareClickListener(ShareAdapter adapter, String str) {
        this.adapter = adapter;
        this.text = str;
    }

    @Override
    public final void onClick(View view) {
        ShareAdapter.publish(this.adapter, this.text);
    }
}
