/*
 * Reports each change to the comment field to onCommentChange on the activity. Only onTextChanged
 * does work; the before and after callbacks are empty.
 */
package com.meldalin.mobile.quickadd;

import android.text.Editable;
import android.text.TextWatcher;

import butterknife.internal.Utils;

final class TaskCommentTextWatcher implements TextWatcher {
    final QuickAddActivityTemplate target;

    TaskCommentTextWatcher(QuickAddActivityTemplate quickAddActivityTemplate) {
        this.target = quickAddActivityTemplate;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // castParam casts the CharSequence to Editable, which an editable text view supplies. If
        // the cast fails, it throws with both method names in the message.
        this.target.onCommentChange((Editable) Utils.castParam(charSequence, "onTextChanged", 0, "onCommentChange", 0, Editable.class));
    }
}
