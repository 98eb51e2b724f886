/*
 * RecyclerView adapter that shows each URI as a center-cropped image with a display-name label and
 * reports taps through events. setContext and setUris must be called before the list is shown,
 * because getItemCount reads uris and binding uses context for Glide and the name lookup. Each
 * bound image gets a ShareClickListener holding that row's label text, which on click goes through
 * publish into events.
 */
package app.share;

import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.subject.PublishSubject;
import app.util.AppHelpers;

import kotlin.jvm.internal.Intrinsics;
import com.meldalin.mobile.R;

/** Adapter for images to share. */
public final class ShareAdapter extends RecyclerView.Adapter {

	/**
	 * Finds the image and label views once when the holder is created, so binding reuses them.
	 */
	static final class ShareViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		TextView label;

		ShareViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.shareItemImage);
			label = (TextView) view.findViewById(R.id.shareItemLabel);
		}
	}

	private Context context;
	private List<URI> uris;

	/**
	 * Receives the display name of each tapped item through publish.
	 */
	private final PublishSubject<String> events = PublishSubject.create();

	public final PublishSubject<String> getEvents() {
		return events;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The list is stored by reference, not copied.
	 */
	public final void setUris(ArrayList uris) {
		this.uris = uris;
	}

	@Override
	public final int getItemCount() {
		// Throws NullPointerException if setUris has not been called yet.
		return uris.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ShareViewHolder viewHolder2 = (ShareViewHolder) viewHolder;
		RequestOptions options = new RequestOptions().centerCrop();

		URI uri = uris.get(position);

		RequestManager requestManager = Glide.with(context);
		// The java.net.URI is converted to android.net.Uri through its string form, since Glide
		// and AppHelpers.displayName take the Android type.
		Uri uri2 = Uri.parse(uri.toString());
		requestManager.
			as(Drawable.class).
			load(uri2).
			apply(options).
			into(viewHolder2.image);

		Context context = this.context;
		Intrinsics.checkNotNullParameter(context, "context");
		Uri uri3 = Uri.parse(uri.toString());
		Intrinsics.checkNotNull(uri3);
		String str = AppHelpers.displayName(context, uri3);
		viewHolder2.label.setText(str);
		// The listener is rebuilt on every bind, so a recycled view reports the label of the row
		// it currently shows.
		viewHolder2.image.setOnClickListener(new ShareClickListener(this, str));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the view itself.
		View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_item, viewGroup, false);
		return new ShareViewHolder(inflate);
	}

	/** Emits a value to events. */
	public static void publish(ShareAdapter adapter, String text) {
		adapter.events.onNext(text);
	}
}
