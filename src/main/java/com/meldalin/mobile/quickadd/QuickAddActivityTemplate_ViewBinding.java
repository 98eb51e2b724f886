/*
 * Wires the quick-add layout to a QuickAddActivityTemplate. Each required view is looked up by id
 * in the source view, cast to its field type and stored on the target. Interactive views also get
 * a listener object that calls back into the same target. Utils.findRequiredView and castView
 * throw if a view is missing or has the wrong type, with the quoted description in the message, so
 * layout ids and field types must stay in step. unbind has an empty body, so the fields and
 * listeners stay set afterwards.
 */
package com.meldalin.mobile.quickadd;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.meldalin.mobile.R;

public class QuickAddActivityTemplate_ViewBinding implements Unbinder {
    /**
     * Must run after the layout has been inflated into source. Steps run in order, and any failed
     * lookup throws and aborts the rest of the binding.
     */
    public QuickAddActivityTemplate_ViewBinding(final QuickAddActivityTemplate target, View source) {
        // The task name view takes four roles: the stored field, an editor-action source, a focus
        // source and a text source.
        View view = Utils.findRequiredView(source, R.id.taskName, "field 'taskName', method 'onKeyboardAction', method 'onNameClick', and method 'onTaskNameChange'");
        target.taskName = Utils.castView(view, R.id.taskName, "field 'taskName'", MeldalinEditText.class);
        // The listener registrations go through the plain TextView type, while the field keeps the
        // MeldalinEditText type.
        TextView textView = (TextView) view;
        // Editor actions go to onKeyboardAction, focus changes to onNameClick and each text edit
        // to onTaskNameChange.
        textView.setOnEditorActionListener(new TaskNameEditorActionListener(target));
        view.setOnFocusChangeListener(new TaskNameFocusChangeListener(target));
        TaskNameTextWatcher taskNameTextWatcher = new TaskNameTextWatcher(target);
        textView.addTextChangedListener(taskNameTextWatcher);
        // The comment field only gets a text watcher, with no click, focus or editor-action hooks.
        View view2 = Utils.findRequiredView(source, R.id.taskComment, "field 'taskComment' and method 'onCommentChange'");
        target.taskComment = Utils.castView(view2, R.id.taskComment, "field 'taskComment'", MeldalinEditText.class);
        TaskCommentTextWatcher taskCommentTextWatcher = new TaskCommentTextWatcher(target);
        ((TextView) view2).addTextChangedListener(taskCommentTextWatcher);
        // Views without handlers, like this list, are only looked up, cast and stored.
        target.dropDownList = Utils.castView(Utils.findRequiredView(source, R.id.dropDownList, "field 'dropDownList'"), R.id.dropDownList, "field 'dropDownList'", RecyclerView.class);
        // Each button from here on is cast to AppCompatImageButton, the type ImageButtonTints
        // takes, and gets its own debouncing listener.
        View view3 = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'onSendClick'");
        target.sendButton = Utils.castView(view3, R.id.sendButton, "field 'sendButton'", AppCompatImageButton.class);
        view3.setOnClickListener(new SendClickListener(target));
        View view4 = Utils.findRequiredView(source, R.id.dateButton, "field 'dateButton' and method 'onDateButtonClick'");
        target.dateButton = Utils.castView(view4, R.id.dateButton, "field 'dateButton'", AppCompatImageButton.class);
        view4.setOnClickListener(new DateButtonClickListener(target));
        View view5 = Utils.findRequiredView(source, R.id.priorityButton, "field 'priorityButton' and method 'onStarClick'");
        target.priorityButton = Utils.castView(view5, R.id.priorityButton, "field 'priorityButton'", AppCompatImageButton.class);
        view5.setOnClickListener(new PriorityClickListener(target));
        View view6 = Utils.findRequiredView(source, R.id.sharpButton, "field 'sharpButton' and method 'onSharpClick'");
        target.sharpButton = Utils.castView(view6, R.id.sharpButton, "field 'sharpButton'", AppCompatImageButton.class);
        view6.setOnClickListener(new SharpClickListener(target));
        View view7 = Utils.findRequiredView(source, R.id.expandButton, "field 'expandButton' and method 'changeQuickAdd'");
        target.expandButton = Utils.castView(view7, R.id.expandButton, "field 'expandButton'", AppCompatImageButton.class);
        view7.setOnClickListener(new ExpandClickListener(target));
        // removeDueDate, pickDate and the three date options all call onSelectDateClick with the
        // clicked view. That view is the only thing that distinguishes them when the handler runs.
        View view8 = Utils.findRequiredView(source, R.id.removeDueDate, "field 'removeDueDate' and method 'onSelectDateClick'");
        target.removeDueDate = Utils.castView(view8, R.id.removeDueDate, "field 'removeDueDate'", AppCompatImageButton.class);
        view8.setOnClickListener(new RemoveDueDateClickListener(target));
        View view9 = Utils.findRequiredView(source, R.id.pickDate, "field 'pickDate' and method 'onSelectDateClick'");
        // pickDate is a plain Button, not an AppCompatImageButton, so ImageButtonTints cannot be
        // used on it.
        target.pickDate = Utils.castView(view9, R.id.pickDate, "field 'pickDate'", Button.class);
        view9.setOnClickListener(new PickDateClickListener(target));
        target.dueDateText = Utils.castView(Utils.findRequiredView(source, R.id.dueDateText, "field 'dueDateText'"), R.id.dueDateText, "field 'dueDateText'", TextView.class);
        // The constraintLayout view serves as the background tap target, routed to
        // onBackgroundClick.
        View view10 = Utils.findRequiredView(source, R.id.constraintLayout, "field 'constraintLayout' and method 'onBackgroundClick'");
        target.constraintLayout = Utils.castView(view10, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
        view10.setOnClickListener(new BackgroundClickListener(target));
        target.pickDateLayout = Utils.castView(Utils.findRequiredView(source, R.id.pickDateLayout, "field 'pickDateLayout'"), R.id.pickDateLayout, "field 'pickDateLayout'", ConstraintLayout.class);
        target.taskNameLayout = Utils.castView(Utils.findRequiredView(source, R.id.taskNameLayout, "field 'taskNameLayout'"), R.id.taskNameLayout, "field 'taskNameLayout'", ConstraintLayout.class);
        target.dateTextLayout = Utils.castView(Utils.findRequiredView(source, R.id.dateTextLayout, "field 'dateTextLayout'"), R.id.dateTextLayout, "field 'dateTextLayout'", LinearLayout.class);
        target.commentLayout = Utils.castView(Utils.findRequiredView(source, R.id.commentLayout, "field 'commentLayout'"), R.id.commentLayout, "field 'commentLayout'", LinearLayout.class);
        target.imageList = Utils.castView(Utils.findRequiredView(source, R.id.imageList, "field 'imageList'"), R.id.imageList, "field 'imageList'", RecyclerView.class);
        // The date options get listeners here but no single fields. First is next week, Second is
        // today and Third is tomorrow.
        Utils.findRequiredView(source, R.id.dateNextWeek, "method 'onSelectDateClick'").setOnClickListener(new FirstDateOptionClickListener(target));
        Utils.findRequiredView(source, R.id.dateToday, "method 'onSelectDateClick'").setOnClickListener(new SecondDateOptionClickListener(target));
        Utils.findRequiredView(source, R.id.dateTomorrow, "method 'onSelectDateClick'").setOnClickListener(new ThirdDateOptionClickListener(target));
        // dateButtons order is R.id.dateToday, R.id.dateTomorrow, R.id.dateNextWeek, which differs from the listener
        // order above. Code that indexes dateButtons relies on this order.
        target.dateButtons = Utils.listFilteringNull(new ImageButton[]{Utils.castView(Utils.findRequiredView(source, R.id.dateToday, "field 'dateButtons'"), R.id.dateToday, "field 'dateButtons'", ImageButton.class), Utils.castView(Utils.findRequiredView(source, R.id.dateTomorrow, "field 'dateButtons'"), R.id.dateTomorrow, "field 'dateButtons'", ImageButton.class), Utils.castView(Utils.findRequiredView(source, R.id.dateNextWeek, "field 'dateButtons'"), R.id.dateNextWeek, "field 'dateButtons'", ImageButton.class)});
    }

    /**
     * Releases nothing, so the target keeps every field and listener set in the constructor.
     * Calling it repeatedly has no effect.
     */
    @Override
    public void unbind() {
    }
}
