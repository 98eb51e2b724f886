/*
 * Shows quick add's selections in a RecyclerView and turns taps into a stream of selections. The
 * list holds QuickAddSelection objects under a raw type. Each bind casts its item and draws either
 * a header from the selection's parameter or a suggestion row with a tinted icon. attach must come
 * before the first row is created, since inflation uses the stored context. setItems only swaps
 * the reference and notifies nothing, so the view keeps its old rows until a notify call.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.deadline.QuickAddSelection;
import app.meldalin.MeldalinIcon;
import app.subject.PublishSubject;

import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.models.Suggestion;

import java.util.List;

/**
 * Quick add's drop-down: a header row for each parameter, then a row per suggestion with its icon
 * and label.
 */
public final class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {

    /**
     * Looks up the icon and label once per inflated row, so every bind of a recycled row reuses
     * them.
     */
    static final class SuggestionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        SuggestionHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            label = view.findViewById(R.id.item_label);
        }
    }

    /**
     * One subject for all rows, fed by the click listener each bind installs.
     */
    private final PublishSubject<QuickAddSelection> selections = PublishSubject.create();
    /**
     * Raw list: every element must be a QuickAddSelection, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    private List items;
    private Context context;

    /**
     * Keeps the given list itself, without copying it.
     */
    public SuggestionAdapter(List items) {
        this.items = items;
    }

    /**
     * Emits the tapped row's selection; a header's selection holds no suggestion.
     */
    public final PublishSubject<QuickAddSelection> selections() {
        return selections;
    }

    public final void attach(Context context) {
        this.context = context;
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the attached context, not the parent's, so attach is a precondition for any row
        // being created.
        return new SuggestionHolder(LayoutInflater.from(context).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(SuggestionHolder holder, int position) {
        QuickAddSelection selection = (QuickAddSelection) items.get(position);
        Suggestion suggestion = selection.getSuggestion();
        // A null suggestion marks a header row. Its icon is hidden because a recycled suggestion
        // row may have left it visible, and the visible branch sets it back for the same reason.
        if (suggestion == null) {
            holder.icon.setVisibility(View.GONE);
            holder.label.setText(selection.getParameter().getLabel());
        } else {
            // A suggestion without its own colour gets the fixed fallback hex. The colour is kept
            // without '#', which is added again before Color.parseColor.
            MeldalinIcon icon = new MeldalinIcon(suggestion.getIconColor() != null ? suggestion.getIconColor() : "bdbdbd", suggestion.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(icon.getIconRes());
            holder.icon.setColorFilter(Color.parseColor("#" + icon.getIconColor()));
            holder.label.setText(suggestion.getLabel());
        }
        // The listener is replaced on every bind, so a recycled row emits the selection it now
        // shows, not an earlier one.
        holder.itemView.setOnClickListener(view -> selections.onNext(selection));
    }
}
