/*
 * Text field that intercepts the Back key before the input method handles it, and routes the
 * release to the owning quick-add screen's back handling.
 */
package com.meldalin.mobile.quickadd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public final class MeldalinEditText extends EditText {
    /**
     * Set through setDismissKeyboardHandler; while it is null, Back is still consumed but nothing
     * else happens.
     */
    private DismissKeyboardHandler dismissKeyboardHandler;

    public interface DismissKeyboardHandler {
    }

    public MeldalinEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back key released while the keyboard is shown
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (dismissKeyboardHandler != null) {
                ((QuickAddActivityTemplate) dismissKeyboardHandler).onBackPressed();
            }
            // Returning true consumes the release so the input method does not act on it too.
            return true;
        }
        return dispatchKeyEvent(event);
    }

    public final void setDismissKeyboardHandler(DismissKeyboardHandler handleDismissingKeyboard) {
        dismissKeyboardHandler = handleDismissingKeyboard;
    }
}
