package com.meldalin.mobile.quickadd;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

/**
 * Colour filters for image-button icons. mutate() keeps each filter off other views that share the
 * same drawable state.
 */
public final class ImageButtonTints {
    public static void tintEnabled(AppCompatImageButton button, Context context) {
        // The button must have a drawable, or getDrawable() returns null and this throws.
        Drawable drawable = button.getDrawable().mutate();
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(2131099783, null), BlendModeCompat.SRC_ATOP));
    }

    public static void tintDisabled(AppCompatImageButton button, Context context) {
        Drawable drawable = button.getDrawable().mutate();
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(2131099742, null), BlendModeCompat.SRC_ATOP));
    }

    public static void setEnabledWithTint(AppCompatImageButton button, boolean enabled, Context context) {
        button.setEnabled(enabled);
        if (enabled) {
            tintEnabled(button, context);
        } else {
            // The disabled state here uses colour 2131099782, not the 2131099742 that tintDisabled
            // applies.
            Drawable drawable = button.getDrawable().mutate();
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(2131099782, null), BlendModeCompat.SRC_ATOP));
        }
    }
}
