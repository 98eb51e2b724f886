/*
 * A bottom-anchored quick-add screen where the user types a task name with '#' tags, an optional
 * comment, a priority flag and a due date, and where an unsent draft is kept in shared
 * preferences. onCreate reads the stored API token, binds the views, loads tag parameters from
 * JSON, builds the date and time dialogs, restores the draft and then applies extras from a
 * launching widget. Typing in the name field runs onTaskNameChange, which tracks the active '#' in
 * sharpStart and sharpEnd and asks updateSuggestions for matches. A chosen match, from the
 * adapter's selection stream or from the send key, goes through insertSuggestion, which swaps the
 * typed fragment for a coloured badge and records it in addedTags. changeQuickAdd switches between
 * the compact and expanded constraint sets, and onBackPressed unwinds the expanded layout, the
 * date panel and the drop-down, in that order, before leaving.
 */
package com.meldalin.mobile.quickadd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.transition.AutoTransition;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SuggestionAdapter;
import app.deadline.DueDate;
import app.deadline.QuickAddSelection;
import io.reactivex.disposables.Disposable;
import app.schedulers.SchedulerRegistry;
import app.meldalin.BadgeSpan;
import io.reactivex.android.schedulers.AndroidSchedulers;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.models.MeldalinParameter;
import com.meldalin.mobile.quickadd.models.Suggestion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base for quick-add screens. onSendClick does nothing here. onCreate registers the
 * instance as the keyboard-dismiss handler of both text fields.
 */
public abstract class QuickAddActivityTemplate extends Activity implements MeldalinEditText.DismissKeyboardHandler {
    /**
     * An appWidgetId of zero means the screen was not opened from a widget. readWidgetIntent then
     * sets widgetClass to an empty string and skips the widget presets.
     */
    public static final int DEFAULT_INT = 0;

    /**
     * Raw list that is reused across queries. After it is first created, updateSuggestions clears
     * it instead of replacing it, and the adapter built on the first call is handed the same list
     * again through setItems.
     */
    ArrayList suggestions;
    SuggestionAdapter suggestionAdapter;
    /**
     * Holds one "#label" string for each badge inserted. It stays null until the first
     * updateSuggestions call creates the adapter, and onTaskNameChange checks for that null.
     */
    ArrayList addedTags;
    /**
     * Filled by loadSavedSuggestions. updateSuggestions iterates it without a null check, so
     * loadSavedSuggestions has to run first.
     */
    List<MeldalinParameter> parameters;
    /**
     * True while the compact layout is applied. changeQuickAdd flips it only after applying the
     * other constraint set.
     */
    public Boolean isCompact = true;
    int appWidgetId = DEFAULT_INT;

    @BindView(R.id.imageList)
    RecyclerView imageList;

    public final int getAppWidgetId() {
        return this.appWidgetId;
    }

    public final RecyclerView getImageList() {
        return this.imageList;
    }

    @BindView(R.id.dropDownList)
    RecyclerView dropDownList;

    /**
     * Offset of the '#' being completed. insertSuggestion falls back to sharpStart + 1 as the
     * replace end when sharpEnd is 0.
     */
    int sharpStart;
    /**
     * Cursor offset just after the tag being typed. onTaskNameChange sets it, onSharpClick clears
     * it to 0, and insertSuggestion uses it as the end of the text to replace.
     */
    int sharpEnd;

    @BindView(R.id.taskName)
    MeldalinEditText taskName;
    @BindView(R.id.taskComment)
    MeldalinEditText taskComment;
    @BindView(R.id.taskNameLayout)
    ConstraintLayout taskNameLayout;
    @BindView(R.id.dateTextLayout)
    LinearLayout dateTextLayout;
    @BindView(R.id.pickDateLayout)
    ConstraintLayout pickDateLayout;
    @BindView(R.id.pickDate)
    Button pickDate;
    @BindView(R.id.dueDateText)
    TextView dueDateText;
    @BindView(R.id.priorityButton)
    AppCompatImageButton priorityButton;
    @BindView(R.id.dateButton)
    AppCompatImageButton dateButton;
    @BindViews({R.id.dateToday, R.id.dateTomorrow, R.id.dateNextWeek})
    List<ImageButton> dateButtons;
    @BindView(R.id.sharpButton)
    AppCompatImageButton sharpButton;
    @BindView(R.id.sendButton)
    AppCompatImageButton sendButton;
    @BindView(R.id.commentLayout)
    LinearLayout commentLayout;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.expandButton)
    AppCompatImageButton expandButton;
    @BindView(R.id.removeDueDate)
    AppCompatImageButton removeDueDate;
    TimePickerDialog timePickerDialog;
    DatePickerDialog datePickerDialog;
    /**
     * Replaced by a fresh instance on every createPickerDialogs call, and replaced again by a
     * restored draft date in onCreate.
     */
    DueDate dueDate;
    boolean priority = false;
    /**
     * Public flag that picks between the discard dialog and a silent leave in onBackPressed. While
     * it is set, no draft is saved or restored.
     */
    public boolean edited = false;
    String apiToken;
    String widgetProjectId;
    String widgetClass;
    /**
     * Set only by setCommentEditing. Once set, focusing the task name no longer collapses the
     * expanded layout in onNameClick.
     */
    private boolean commentEditing = false;
    /**
     * Bold prefix for the due-date line, read in createPickerDialogs. updateDueDateText needs it,
     * so the dialogs must be created before any date text is shown.
     */
    private String dueLabel;
    /**
     * Cleared by skipDraftSave. After that, onPause and onBackPressed stop writing the draft.
     */
    private boolean saveDraft = true;
    /**
     * Subscription to the adapter's selections, disposed in onDestroy.
     */
    private Disposable subscription;

    /**
     * Collects matches from every parameter for the query and the full task name, then shows the
     * drop-down and greys the tag button when there is at least one match. The first call builds
     * the adapter, subscribes to its selections and returns early. Later calls scroll to the top
     * and refresh the existing adapter.
     */
    private void updateSuggestions(String query) {
        if (this.suggestions != null) {
            this.suggestions.clear();
        } else {
            this.suggestions = new ArrayList();
        }
        Iterator iterator = this.parameters.iterator();
        while (iterator.hasNext()) {
            MeldalinParameter meldalinParameter = (MeldalinParameter)iterator.next();
            // Each parameter sees both the query after '#' and the whole name text, and the
            // results of all parameters are concatenated in list order.
            this.suggestions.addAll(meldalinParameter.findSuggestions(query, this.taskName.getText().toString()));
        }
        if (this.suggestions.size() > 0) {
            this.setDropDownVisibility(View.VISIBLE);
            ImageButtonTints.tintDisabled(this.sharpButton, this);
        } else {
            this.setDropDownVisibility(View.GONE);
            ImageButtonTints.setEnabledWithTint(this.sharpButton, this.sharpButton.isEnabled(), this);
        }
        if (this.suggestionAdapter == null) {
            this.suggestionAdapter = new SuggestionAdapter(this.suggestions);
            this.addedTags = new ArrayList();
            // Selections are observed on the main thread because selectSuggestion edits the text
            // field. The disposable is kept so that onDestroy can end the stream.
            this.subscription = this.suggestionAdapter.selections().subscribeOn(SchedulerRegistry.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(selection -> selectSuggestion(this, selection));
            this.suggestionAdapter.attach(this);
            this.dropDownList.setAdapter(this.suggestionAdapter);
            return;
        }
        // Moves to the top so that a shorter result list does not stay scrolled past its end.
        this.dropDownList.scrollToPosition(0);
        this.suggestionAdapter.setItems(this.suggestions);
        this.suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Static bridge to the private superOnBackPressed. It lets a holder of the instance leave
     * through Activity's own back handling, skipping the draft and dialog logic of the override.
     */
    public static void backPressed(QuickAddActivityTemplate quickAddActivityTemplate) {
        quickAddActivityTemplate.superOnBackPressed();
    }

    /**
     * A selection that carries no suggestion is ignored, and the text is left unchanged.
     */
    public static void selectSuggestion(QuickAddActivityTemplate quickAddActivityTemplate, QuickAddSelection quickAddSelection) {
        Suggestion suggestion = quickAddSelection.getSuggestion();
        if (suggestion != null) {
            quickAddActivityTemplate.insertSuggestion(suggestion);
        }
    }

    /**
     * Activates only the date button or pick button whose id matches and deactivates the rest. An
     * id that matches none, such as the 0 from reset or removeDueDate's own id, clears every
     * highlight.
     */
    private void highlightDateButton(int id) {
        for (ImageButton imageButton : this.dateButtons) {
            if (imageButton.getId() == id) {
                imageButton.setActivated(true);
                continue;
            }
            imageButton.setActivated(false);
        }
        if (this.pickDate.getId() == id) {
            this.pickDate.setActivated(true);
        } else {
            this.pickDate.setActivated(false);
        }
    }

    private void setDropDownVisibility(int visibility) {
        this.dropDownList.setVisibility(visibility);
    }

    /**
     * If there are no extras, appWidgetId keeps its earlier value. This matters when reset calls
     * this method again. Both presets need dueDate and the bound views, so this runs after
     * createPickerDialogs and ButterKnife.bind.
     */
    private void readWidgetIntent() {
        if (this.getIntent().getExtras() != null) {
            this.appWidgetId = this.getIntent().getExtras().getInt("appWidgetId", DEFAULT_INT);
        }
        if (this.appWidgetId == 0) {
            this.widgetClass = "";
        } else {
            this.widgetClass = this.getIntent().getStringExtra("com.meldalin.android.widget.CLASS");
            this.widgetProjectId = this.getIntent().getStringExtra("appWidgetProjectId");
            // Sets priority to true directly instead of toggling it, so a restored draft priority
            // is not flipped off.
            if (this.widgetClass.equals("next_action")) {
                this.priority = true;
                this.priorityButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.priority_on));
            }
            // Either "today" class preloads today's date and greys the date button, which marks
            // that a date is set.
            if (this.widgetClass.equals("today") || this.widgetClass.equals("today_overdue")) {
                this.dueDate.setToToday();
                this.updateDueDateText();
                ImageButtonTints.tintDisabled(this.dateButton, this);
            }
        }
    }

    /**
     * Does nothing when the panel is already hidden. The transitions are begun before the
     * visibility change so that they capture the layout as it was.
     */
    private void hideDatePicker() {
        if (this.pickDateLayout.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(this.taskNameLayout, new AutoTransition());
            TransitionManager.beginDelayedTransition(this.dateTextLayout, new AutoTransition());
            TransitionManager.beginDelayedTransition(this.pickDateLayout, new Slide());
            this.pickDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new DueDate and both dialogs. The time dialog opens at 9:00 in 24-hour form. The
     * date dialog opens on today, and setMinDate blocks earlier days. The integer passed to each
     * listener selects its action inside the listener class, and the negative buttons are
     * relabelled with the quick-add strings.
     */
    private void createPickerDialogs() {
        this.dueDate = new DueDate();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        this.dueLabel = this.getResources().getString(R.string.quick_add_due_label);
        this.timePickerDialog = new TimePickerDialog(this, R.style.QuickAddPickerDialog, new TimeSetListener(this), 9, 0, true);
        this.datePickerDialog = new DatePickerDialog(this, R.style.QuickAddPickerDialog, new DateSetListener(this), year, month, day);
        this.datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        this.datePickerDialog.setOnCancelListener(new DialogCancelListener(this, 0));
        this.datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.quick_add_time_set), new QuickAddDialogClickListener(this, 1));
        this.timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.quick_add_time_clear), new QuickAddDialogClickListener(this, 2));
        this.timePickerDialog.setOnCancelListener(new DialogCancelListener(this, 1));
    }

    /**
     * Replaces the typed "#fragment" with "#label" and wraps it in a badge. For example, "buy
     * #gro" with sharpEnd 8 gives end 8 and start = lastIndexOf("#", 7) = 4. The 4 characters
     * become "#groceries", so the length goes from 8 to 14 and badgeEnd = 14 - 8 + 8 = 14. The
     * span then covers offsets 4 to 14, and a space follows at the cursor.
     */
    private void insertSuggestion(Suggestion suggestion) {
        this.addedTags.add("#" + suggestion.getLabel());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The cast relies on the field's Editable being a SpannableStringBuilder so that replace
        // can edit it in place.
        SpannableStringBuilder name = (SpannableStringBuilder)this.taskName.getText();
        int oldLength = this.taskName.getText().length();
        int end = this.sharpEnd != 0 ? this.sharpEnd : this.sharpStart + 1;
        int start = name.toString().lastIndexOf("#", end - 1);
        name.replace(start, end, "#" + suggestion.getLabel());
        // Shifts the old end by the change in total length, so badgeEnd lands just after the
        // inserted label.
        int badgeEnd = name.length() - oldLength + end;
        spannableStringBuilder.append(name);
        // The all-black icon colour "000000" is swapped for the default badge colour resource. Any
        // other value, including null, is passed through.
        String color = suggestion.getIconColor() != null && suggestion.getIconColor().equals("000000") ? this.getResources().getString(R.string.quick_add_badge_default_color) : suggestion.getIconColor();
        // The span is exclusive at both ends, so text typed right next to the badge does not become
        // part of it.
        spannableStringBuilder.setSpan(new BadgeSpan(this, color), start, badgeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.taskName.setText(spannableStringBuilder);
        // The cursor goes to the badge end, and the space is inserted there, outside the exclusive
        // span, so typing continues in plain text.
        this.taskName.setSelection(badgeEnd);
        this.taskName.getText().insert(this.taskName.getSelectionStart(), " ");
        this.setDropDownVisibility(View.GONE);
        ImageButtonTints.tintEnabled(this.sharpButton, this);
    }

    /**
     * Deletes a '#' directly before the cursor, but only when the cursor is at the end of the
     * text. For example, "milk #" with the cursor at 6 becomes "milk " and sharpStart becomes 0. A
     * '#' in the middle of the text is left alone.
     */
    private void removeHashPrefix() {
        Editable editable = this.taskName.getText();
        int length = editable.length();
        int cursor = this.taskName.getSelectionStart();
        if (length > 0 && cursor > 0 && (length == cursor || editable.toString().substring(cursor, length).isEmpty()) && editable.charAt(cursor - 1) == '#') {
            editable.delete(cursor - 1, cursor);
            this.sharpStart = 0;
        }
    }

    private void saveDraftToPrefs() {
        // Title and comment are stored trimmed. The date is stored as DueDate.toString(), which
        // onCreate later splits on commas into five fields. apply writes in the background, so
        // this is safe to call from onPause.
        this.getSharedPreferences("quick_add", Context.MODE_PRIVATE).edit().putString("qa_title", this.getTaskName()).putString("qa_comment", this.getComment()).putBoolean("qa_priority", this.priority).putString("qa_date", this.dueDate.toString()).apply();
    }

    /**
     * Returns false when there is no connectivity service or no active network. A connecting
     * network counts as available.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public final boolean isPriority() {
        return this.priority;
    }

    /**
     * Returns the screen to an empty state. createPickerDialogs replaces dueDate with a new
     * instance right after dueDate.reset(). readWidgetIntent runs last so that widget presets win
     * over the cleared values.
     */
    public final void reset() {
        this.taskName.setText("");
        this.taskComment.setText("");
        ImageButtonTints.tintEnabled(this.expandButton, this);
        if (!this.isCompact) {
            this.changeQuickAdd();
        }
        this.dueDate.reset();
        this.createPickerDialogs();
        this.updateDueDateText();
        this.highlightDateButton(0);
        ImageButtonTints.tintEnabled(this.dateButton, this);
        // onStarClick toggles, so calling it only when priority is on turns it off. Priority is
        // kept for the next_action widget class, and readWidgetIntent sets it again anyway.
        if (this.priority && !this.widgetClass.equals("next_action")) {
            this.onStarClick();
        }
        this.hideDatePicker();
        this.readWidgetIntent();
    }

    public final void skipDraftSave() {
        this.saveDraft = false;
    }

    public final void setComment(String comment) {
        this.taskComment.setText(comment);
    }

    /**
     * A null name is ignored. Otherwise the cursor goes to the end, so further typing appends.
     */
    public final void setTaskName(String s) {
        if (s != null) {
            this.taskName.setText(s);
            this.taskName.setSelection(s.length());
        }
    }

    public final DueDate getDueDate() {
        return this.dueDate;
    }

    /**
     * A blank formatted date means no due date: the due line and the remove button are hidden and
     * the pick button shows its default text. Otherwise the line reads "label date" with only the
     * label bold, and the pick button shows the date.
     */
    public final void updateDueDateText() {
        if (this.dueDate.formatDateTime().trim().isEmpty()) {
            this.dueDateText.setVisibility(View.GONE);
            this.removeDueDate.setVisibility(View.GONE);
            this.pickDate.setText(R.string.quick_add_pick_date);
        } else {
            this.dueDateText.setVisibility(View.VISIBLE);
            this.removeDueDate.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(this.dueLabel + " " + this.dueDate.formatDateTime());
            // Only the label before the date is bold.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, this.dueLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.dueDateText.setText(spannableString);
            this.pickDate.setText(String.format(this.getResources().getString(R.string.quick_add_pick_date_value), this.dueDate.formatDateTime()));
        }
    }

    @OnClick
    public void changeQuickAdd() {
        ConstraintSet constraintSet = new ConstraintSet();
        if (this.isCompact) {
            constraintSet.clone(this, R.layout.quick_add_expanded);
        } else {
            constraintSet.clone(this, R.layout.quick_add);
        }
        Slide slide = new Slide();
        TransitionManager.beginDelayedTransition(this.constraintLayout, slide);
        TransitionManager.beginDelayedTransition(this.taskNameLayout, new AutoTransition());
        TransitionManager.beginDelayedTransition(this.dateTextLayout, new AutoTransition());
        constraintSet.applyTo(this.constraintLayout);
        this.isCompact = !this.isCompact;
        // Back in compact mode, the comment field stops taking focus, the tag button is enabled
        // only for a non-blank name, and the date button stays enabled but is greyed while a date
        // is set.
        if (this.isCompact) {
            this.taskName.requestFocus();
            this.taskComment.setFocusable(false);
            ImageButtonTints.setEnabledWithTint(this.sharpButton, !this.taskName.getText().toString().trim().isEmpty(), this);
            this.dateButton.setEnabled(true);
            if (!this.dueDate.formatDateTime().trim().isEmpty()) {
                ImageButtonTints.tintDisabled(this.dateButton, this);
            } else {
                ImageButtonTints.tintEnabled(this.dateButton, this);
            }
        } else {
            // When expanding, focus moves to the comment and a trailing '#' in the name is dropped
            // so that no empty tag is left behind.
            this.focusComment();
            this.removeHashPrefix();
            this.sharpButton.clearColorFilter();
        }
    }

    public final String getWidgetProjectId() {
        return this.widgetProjectId;
    }

    public final String getWidgetClass() {
        return this.widgetClass;
    }

    public final void loadSavedSuggestions() {
        // A missing key falls back to "[]", which gives an empty parameter list. The anonymous
        // TypeToken subclass keeps the generic element type so that Gson builds MeldalinParameter
        // objects. The vertical layout manager is set here because the drop-down list needs one
        // before an adapter can lay out rows.
        SharedPreferences sharedPreferences = this.getSharedPreferences("QuickAdd", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("savedSuggestions", "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<MeldalinParameter>>(){}.getType();
        this.parameters = gson.fromJson(json, type);
        this.dropDownList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    public final void setCommentEditing() {
        this.commentEditing = true;
    }

    public final void showExpandButton() {
        ImageButtonTints.tintDisabled(this.expandButton, this);
    }

    /**
     * In compact mode the comment field is made non-focusable. Focusability is restored first,
     * because requestFocus fails on a view that cannot take focus.
     */
    public final void focusComment() {
        this.taskComment.setFocusable(true);
        this.taskComment.setFocusableInTouchMode(true);
        this.taskComment.requestFocus();
    }

    public final String getComment() {
        return this.taskComment.getText().toString().trim();
    }

    public final String getTaskName() {
        return this.taskName.getText().toString().trim();
    }

    public final String getApiToken() {
        return this.apiToken;
    }

    /**
     * Hides the tag, date, expand and priority controls and disables the name field. The task name
     * can then no longer be changed.
     */
    public final void lockForWidget() {
        this.sharpButton.setVisibility(View.GONE);
        this.dateButton.setVisibility(View.GONE);
        this.expandButton.setVisibility(View.GONE);
        this.priorityButton.setVisibility(View.GONE);
        this.taskName.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        if (!this.isCompact.booleanValue()) {
            this.changeQuickAdd();
        } else if (this.pickDateLayout.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(this.taskNameLayout, new AutoTransition());
            TransitionManager.beginDelayedTransition(this.dateTextLayout, new AutoTransition());
            TransitionManager.beginDelayedTransition(this.pickDateLayout, new Slide());
            this.pickDateLayout.setVisibility(View.GONE);
        } else if (this.dropDownList.getVisibility() != View.GONE) {
            this.setDropDownVisibility(View.GONE);
            ImageButtonTints.tintEnabled(this.sharpButton, this);
        } else if (this.taskName.getText().toString().trim().length() > 0) {
            // An edited task asks before discarding, and the confirm button carries listener code
            // 0. An unedited task saves the draft, if allowed, and leaves.
            if (this.edited) {
                AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DarkAlertDialog)).create();
                alertDialog.setTitle(R.string.quick_add_discard_title);
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.quick_add_discard_cancel), new DismissDialogClickListener(0));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.quick_add_discard_confirm), new QuickAddDialogClickListener(this, 0));
                alertDialog.show();
            } else {
                if (this.saveDraft) {
                    this.saveDraftToPrefs();
                }
                super.onBackPressed();
            }
        } else {
            // An empty name means there is nothing to keep, so the stored draft is cleared unless
            // the task was edited.
            if (!this.edited) {
                this.getSharedPreferences("quick_add", Context.MODE_PRIVATE).edit().clear().apply();
            }
            super.onBackPressed();
        }
    }

    @OnClick
    public void onBackgroundClick() {
        this.onBackPressed();
    }

    @OnTextChanged
    public void onCommentChange(Editable editable) {
        if (editable.length() <= 0 && (this.imageList.getAdapter() == null || this.imageList.getAdapter().getItemCount() <= 0)) {
            ImageButtonTints.tintEnabled(this.expandButton, this);
        } else {
            ImageButtonTints.tintDisabled(this.expandButton, this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean loggedIn = true;
        this.apiToken = this.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("apiToken", "<error>");
        if ("<error>".equals(this.apiToken)) {
            Toast.makeText(this, this.getResources().getString(R.string.quick_add_not_logged_in), Toast.LENGTH_SHORT).show();
            loggedIn = false;
        }
        if (!loggedIn) {
            this.finish();
        }
        this.setContentView(R.layout.quick_add);
        Window window = this.getWindow();
        // A full-size window anchored at the bottom makes the form rise from the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        if (!this.isNetworkAvailable()) {
            this.finish();
        }
        // Views must be bound before loadSavedSuggestions, which sets the drop-down layout
        // manager. The tag and send buttons start disabled until the name has text.
        ButterKnife.bind(this);
        this.loadSavedSuggestions();
        ImageButtonTints.setEnabledWithTint(this.sharpButton, false, this);
        ImageButtonTints.setEnabledWithTint(this.sendButton, false, this);
        // The dialogs, and with them dueDate and dueLabel, must exist before the draft restore
        // below calls updateDueDateText.
        this.createPickerDialogs();
        this.taskName.setDismissKeyboardHandler(this);
        this.taskComment.setDismissKeyboardHandler(this);
        this.taskName.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (!this.edited && this.saveDraft) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("quick_add", Context.MODE_PRIVATE);
            this.setTaskName(sharedPreferences.getString("qa_title", ""));
            this.setComment(sharedPreferences.getString("qa_comment", ""));
            if (sharedPreferences.getBoolean("qa_priority", false)) {
                this.onStarClick();
            }
            String savedDate = sharedPreferences.getString("qa_date", "");
            if (!savedDate.trim().isEmpty()) {
                // The saved date is split on commas into five parts for the DueDate constructor. A
                // past date is not restored and is removed from the preferences.
                String[] fields = savedDate.split(",");
                DueDate dueDate = new DueDate(fields[0], fields[1], fields[2], fields[3], fields[4]);
                if (!dueDate.isPast()) {
                    this.dueDate = dueDate;
                    ImageButtonTints.tintDisabled(this.dateButton, this);
                    this.updateDueDateText();
                    // Maps the day label to an option and the option to a button. For example,
                    // "tomorrow" gives option 0 and highlights dateTomorrow, and "other"
                    // highlights the pick button.
                    String label = dueDate.relativeDayLabel();
                    // An unknown label leaves option at -1, and then no date button is highlighted.
                    int option = -1;
                    switch (label) {
                        case "tomorrow": {
                            option = 0;
                            break;
                        }
                        case "other": {
                            option = 1;
                            break;
                        }
                        case "today": {
                            option = 2;
                            break;
                        }
                        case "next week": {
                            option = 3;
                            break;
                        }
                    }
                    switch (option) {
                        case 0: {
                            this.highlightDateButton(R.id.dateTomorrow);
                            break;
                        }
                        case 1: {
                            this.highlightDateButton(R.id.pickDate);
                            break;
                        }
                        case 2: {
                            this.highlightDateButton(R.id.dateToday);
                            break;
                        }
                        case 3: {
                            this.highlightDateButton(R.id.dateNextWeek);
                        }
                    }
                } else {
                    sharedPreferences.edit().remove("qa_date").apply();
                }
            }
        }
        // Runs after the draft restore so that widget presets override restored priority and date.
        this.readWidgetIntent();
    }

    @OnClick
    public void onDateButtonClick() {
        TransitionManager.beginDelayedTransition(this.constraintLayout, new Slide());
        TransitionManager.beginDelayedTransition(this.taskNameLayout, new AutoTransition());
        TransitionManager.beginDelayedTransition(this.dateTextLayout, new AutoTransition());
        if (!this.isCompact.booleanValue()) {
            this.changeQuickAdd();
        }
        // When closing, focus returns to the name, and the date button is greyed if a date is set.
        if (this.pickDateLayout.getVisibility() == View.VISIBLE) {
            this.taskName.requestFocus();
            if (!this.dueDate.formatDateTime().trim().isEmpty()) {
                ImageButtonTints.tintDisabled(this.dateButton, this);
            } else {
                ImageButtonTints.tintEnabled(this.dateButton, this);
            }
            this.pickDateLayout.setVisibility(View.GONE);
        } else {
            // When opening, an open drop-down is closed and a dangling '#' is removed, so the
            // panel and the suggestions never show together.
            if (this.dropDownList.getVisibility() == View.VISIBLE) {
                this.dropDownList.setVisibility(View.GONE);
                ImageButtonTints.tintEnabled(this.sharpButton, this);
                this.removeHashPrefix();
            }
            this.pickDateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.subscription != null) {
            this.subscription.dispose();
        }
    }

    @OnEditorAction
    public boolean onKeyboardAction(int actionId) {
        // While the drop-down is shown, send inserts the entry at index 1 instead of sending.
        if (actionId == EditorInfo.IME_ACTION_SEND && this.dropDownList.getVisibility() == View.VISIBLE) {
            this.insertSuggestion(((QuickAddSelection)this.suggestions.get(1)).getSuggestion());
            this.setDropDownVisibility(View.GONE);
            ImageButtonTints.tintEnabled(this.sharpButton, this);
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.onSendClick();
        }
        return true;
    }

    @OnFocusChange
    void onNameClick(boolean hasFocus) {
        if (this.commentLayout.getVisibility() == View.VISIBLE && hasFocus && !this.commentEditing) {
            this.changeQuickAdd();
        } else if (this.pickDateLayout.getVisibility() == View.VISIBLE && hasFocus) {
            this.onDateButtonClick();
        }
    }

    @Override
    protected final void onPause() {
        // Saving in onPause keeps the draft when the screen is left in ways other than the back
        // key.
        if (!this.edited && this.saveDraft) {
            this.saveDraftToPrefs();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // Focus and the soft keyboard are requested again once creation has fully finished.
        super.onPostCreate(bundle);
        this.taskName.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @OnClick
    public void onSelectDateClick(View view) {
        switch (view.getId()) {
            case R.id.removeDueDate: {
                // Clearing the date also puts back the "set" label on the date dialog's negative
                // button. getButton returns null until the dialog has been shown, hence the check.
                this.dueDate.reset();
                TextView textView = this.datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (textView != null) {
                    textView.setText(this.getResources().getString(R.string.quick_add_time_set));
                }
                this.updateDueDateText();
                this.onDateButtonClick();
                break;
            }
            case R.id.pickDate: {
                this.datePickerDialog.show();
                break;
            }
            case R.id.dateNextWeek: {
                this.dueDate.setToNextWeek();
                this.updateDueDateText();
                this.onDateButtonClick();
                break;
            }
            case R.id.dateTomorrow: {
                this.dueDate.setToTomorrow();
                this.updateDueDateText();
                this.onDateButtonClick();
                break;
            }
            case R.id.dateToday: {
                this.dueDate.setToToday();
                this.updateDueDateText();
                this.onDateButtonClick();
                break;
            }
        }
        // Highlights the clicked control. For removeDueDate no date button matches, so every
        // highlight is cleared.
        this.highlightDateButton(view.getId());
    }

    @OnClick
    public void onSendClick() {
    }

    @OnClick
    public void onSharpClick() {
        if (!this.isCompact.booleanValue()) {
            this.changeQuickAdd();
        }
        this.hideDatePicker();
        Editable editable = this.taskName.getText();
        int cursor = this.taskName.getSelectionStart();
        if (this.isCompact.booleanValue()) {
            this.sharpEnd = 0;
            if (this.taskName.getSelectionStart() > 0) {
                // The length check keeps cursor + 1 inside the text before "# " at the cursor is
                // tested. If it matches, the cursor moves past the '#'.
                if (editable.length() - 1 > cursor && editable.charAt(cursor) == '#' && editable.charAt(cursor + 1) == ' ') {
                    this.sharpStart = cursor + 1;
                    this.taskName.setSelection(cursor + 1);
                } else if (editable.charAt(cursor - 1) == ' ') {
                    this.sharpStart = cursor;
                    editable.insert(cursor, "#");
                } else if (editable.charAt(cursor - 1) == '#') {
                    this.removeHashPrefix();
                } else {
                    this.sharpStart = cursor + 1;
                    editable.insert(cursor, " #");
                }
            }
            this.onTaskNameChange(this.taskName.getText());
        }
    }

    @OnClick
    public void onStarClick() {
        // XOR with true flips the flag, and the icon is set to match.
        this.priority ^= true;
        int icon = this.priority ? R.drawable.priority_on : R.drawable.priority_off;
        this.priorityButton.setImageDrawable(AppCompatResources.getDrawable(this, icon));
    }

    @OnTextChanged
    public void onTaskNameChange(Editable editable) {
        boolean blank = editable.toString().trim().isEmpty();
        boolean hasText = !blank;
        ImageButtonTints.setEnabledWithTint(this.sendButton, hasText, this);
        ImageButtonTints.setEnabledWithTint(this.sharpButton, hasText, this);
        // start is the lower and end the higher end of the selection, whichever direction it was
        // made in.
        int start = this.taskName.getSelectionStart() < this.taskName.getSelectionEnd() ? this.taskName.getSelectionStart() : this.taskName.getSelectionEnd();
        // With start at 0 the search below uses index -1, finds nothing and hides the drop-down.
        int end = this.taskName.getSelectionStart() < this.taskName.getSelectionEnd() ? this.taskName.getSelectionEnd() : this.taskName.getSelectionStart();
        if (!blank && start > 0 && editable.charAt(start - 1) == '#') {
            this.sharpStart = start - 1;
            this.sharpEnd = start;
            if (start > 1 && editable.charAt(start - 2) == '#') {
                // A double "##" is dropped and switches the layout
                this.setDropDownVisibility(View.GONE);
                this.taskName.setText(editable.toString().replace("##", ""));
                this.changeQuickAdd();
            } else {
                this.setDropDownVisibility(View.VISIBLE);
                ImageButtonTints.tintDisabled(this.sharpButton, this);
                this.updateSuggestions("");
            }
        } else {
            // This looks for the last '#' before the cursor. A '#' at index 0 starts a tag too, as
            // it does when typed.
            int sharp = editable.toString().lastIndexOf('#', start - 1);
            // The query runs from after the '#' to the selection end. For example, "buy #gr" with
            // the cursor at 7 finds '#' at 4 and queries "gr". sharpStart takes the last '#' in
            // the whole text, and a blank query hides the list.
            if (sharp >= 0 && start > sharp) {
                this.sharpStart = editable.toString().lastIndexOf('#');
                this.sharpEnd = start;
                String query = editable.toString().substring(sharp + 1, end);
                if (!query.trim().isEmpty()) {
                    this.updateSuggestions(query);
                } else {
                    this.setDropDownVisibility(View.GONE);
                    ImageButtonTints.setEnabledWithTint(this.sharpButton, hasText, this);
                }
            } else {
                this.setDropDownVisibility(View.GONE);
                ImageButtonTints.setEnabledWithTint(this.sharpButton, hasText, this);
            }
        }
        // Tags that no longer appear whole in the text are forgotten and their remains removed
        String text = editable.toString();
        // For example, if tag "#milk" is missing and the text is "buy #mil x", the remains "#mil"
        // are found at 4, so offsets 4 to 8 are deleted. The tag is dropped, and i is decremented
        // so the next entry, which shifts into place, is not skipped.
        if (this.addedTags != null && this.addedTags.size() > 0) {
            for (int i = 0; i < this.addedTags.size(); ++i) {
                String tag = (String)this.addedTags.get(i);
                if (text.contains(tag)) continue;
                int remainsStart = text.indexOf(tag.substring(0, tag.length() - 1));
                int remainsEnd = remainsStart + tag.length() - 1;
                this.addedTags.remove(tag);
                --i;
                // A result of -1 means no remains were found. A result of 0 means the remains
                // start the text.
                if (remainsStart < 0) continue;
                this.taskName.getText().delete(remainsStart, remainsEnd);
            }
        }
    }

    /**
     * Private route to Activity.onBackPressed used by the static backPressed. It bypasses the
     * overridden version and its draft and dialog handling.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
