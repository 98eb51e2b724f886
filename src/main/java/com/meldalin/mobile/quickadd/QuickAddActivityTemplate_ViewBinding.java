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

/**
 * Binds the template's view fields and listeners from source in a single pass. Each view id is
 * looked up once and then cast to its field type.
 */
public class QuickAddActivityTemplate_ViewBinding implements Unbinder {
    public QuickAddActivityTemplate_ViewBinding(final QuickAddActivityTemplate target, View source) {
        // The task name view carries four bindings: the field plus its editor action, focus change
        // and text change listeners.
        View view = Utils.findRequiredView(source, 2131362062, "field 'taskName', method 'onKeyboardAction', method 'onNameClick', and method 'onTaskNameChange'");
        target.taskName = Utils.castView(view, 2131362062, "field 'taskName'", MeldalinEditText.class);
        // The same view is treated as a TextView for the editor action and the text watcher, so
        // its layout view must be a TextView subclass.
        TextView textView = (TextView) view;
        textView.setOnEditorActionListener(new TaskNameEditorActionListener(target));
        view.setOnFocusChangeListener(new TaskNameFocusChangeListener(target));
        TaskNameTextWatcher taskNameTextWatcher = new TaskNameTextWatcher(target);
        textView.addTextChangedListener(taskNameTextWatcher);
        // The comment view only gets a text watcher. It has no click or focus listener.
        View view2 = Utils.findRequiredView(source, 2131362059, "field 'taskComment' and method 'onCommentChange'");
        target.taskComment = Utils.castView(view2, 2131362059, "field 'taskComment'", MeldalinEditText.class);
        TaskCommentTextWatcher taskCommentTextWatcher = new TaskCommentTextWatcher(target);
        ((TextView) view2).addTextChangedListener(taskCommentTextWatcher);
        target.dropDownList = Utils.castView(Utils.findRequiredView(source, 2131362055, "field 'dropDownList'"), 2131362055, "field 'dropDownList'", RecyclerView.class);
        View view3 = Utils.findRequiredView(source, 2131362056, "field 'sendButton' and method 'onSendClick'");
        target.sendButton = Utils.castView(view3, 2131362056, "field 'sendButton'", AppCompatImageButton.class);
        view3.setOnClickListener(new SendClickListener(target));
        View view4 = Utils.findRequiredView(source, 2131362060, "field 'dateButton' and method 'onDateButtonClick'");
        target.dateButton = Utils.castView(view4, 2131362060, "field 'dateButton'", AppCompatImageButton.class);
        view4.setOnClickListener(new DateButtonClickListener(target));
        View view5 = Utils.findRequiredView(source, 2131362064, "field 'priorityButton' and method 'onStarClick'");
        target.priorityButton = Utils.castView(view5, 2131362064, "field 'priorityButton'", AppCompatImageButton.class);
        view5.setOnClickListener(new PriorityClickListener(target));
        View view6 = Utils.findRequiredView(source, 2131362057, "field 'sharpButton' and method 'onSharpClick'");
        target.sharpButton = Utils.castView(view6, 2131362057, "field 'sharpButton'", AppCompatImageButton.class);
        view6.setOnClickListener(new SharpClickListener(target));
        View view7 = Utils.findRequiredView(source, 2131362061, "field 'expandButton' and method 'changeQuickAdd'");
        target.expandButton = Utils.castView(view7, 2131362061, "field 'expandButton'", AppCompatImageButton.class);
        view7.setOnClickListener(new ExpandClickListener(target));
        // removeDueDate and pickDate share onSelectDateClick. The clicked view is passed through,
        // so one handler serves several buttons.
        View view8 = Utils.findRequiredView(source, 2131362043, "field 'removeDueDate' and method 'onSelectDateClick'");
        target.removeDueDate = Utils.castView(view8, 2131362043, "field 'removeDueDate'", AppCompatImageButton.class);
        view8.setOnClickListener(new RemoveDueDateClickListener(target));
        View view9 = Utils.findRequiredView(source, 2131362042, "field 'pickDate' and method 'onSelectDateClick'");
        target.pickDate = Utils.castView(view9, 2131362042, "field 'pickDate'", Button.class);
        view9.setOnClickListener(new PickDateClickListener(target));
        target.dueDateText = Utils.castView(Utils.findRequiredView(source, 2131362049, "field 'dueDateText'"), 2131362049, "field 'dueDateText'", TextView.class);
        // Clicks on the background layout go to onBackgroundClick, not to any child's handler.
        View view10 = Utils.findRequiredView(source, 2131362053, "field 'constraintLayout' and method 'onBackgroundClick'");
        target.constraintLayout = Utils.castView(view10, 2131362053, "field 'constraintLayout'", ConstraintLayout.class);
        view10.setOnClickListener(new BackgroundClickListener(target));
        target.pickDateLayout = Utils.castView(Utils.findRequiredView(source, 2131362054, "field 'pickDateLayout'"), 2131362054, "field 'pickDateLayout'", ConstraintLayout.class);
        target.taskNameLayout = Utils.castView(Utils.findRequiredView(source, 2131362063, "field 'taskNameLayout'"), 2131362063, "field 'taskNameLayout'", ConstraintLayout.class);
        target.dateTextLayout = Utils.castView(Utils.findRequiredView(source, 2131362044, "field 'dateTextLayout'"), 2131362044, "field 'dateTextLayout'", LinearLayout.class);
        target.commentLayout = Utils.castView(Utils.findRequiredView(source, 2131362039, "field 'commentLayout'"), 2131362039, "field 'commentLayout'", LinearLayout.class);
        target.imageList = Utils.castView(Utils.findRequiredView(source, 2131362038, "field 'imageList'"), 2131362038, "field 'imageList'", RecyclerView.class);
        // The three date options below also go through onSelectDateClick with their own view. The
        // same ids are bound again as dateButtons.
        Utils.findRequiredView(source, 2131362040, "method 'onSelectDateClick'").setOnClickListener(new FirstDateOptionClickListener(target));
        Utils.findRequiredView(source, 2131362045, "method 'onSelectDateClick'").setOnClickListener(new SecondDateOptionClickListener(target));
        Utils.findRequiredView(source, 2131362047, "method 'onSelectDateClick'").setOnClickListener(new ThirdDateOptionClickListener(target));
        // dateButtons order is 2131362045, 2131362047, 2131362040, which differs from the listener
        // order above. Code that indexes dateButtons relies on this order.
        target.dateButtons = Utils.listFilteringNull(new ImageButton[]{Utils.castView(Utils.findRequiredView(source, 2131362045, "field 'dateButtons'"), 2131362045, "field 'dateButtons'", ImageButton.class), Utils.castView(Utils.findRequiredView(source, 2131362047, "field 'dateButtons'"), 2131362047, "field 'dateButtons'", ImageButton.class), Utils.castView(Utils.findRequiredView(source, 2131362040, "field 'dateButtons'"), 2131362040, "field 'dateButtons'", ImageButton.class)});
    }

    @Override
    public void unbind() {
    }
}
