/*
 * Static helpers recolour an image button's icon with a colour filter built from app colour
 * resources. One gives the enabled look, one the muted look, and one sets the enabled flag and the
 * matching tint together.
 */
package com.meldalin.mobile.quickadd;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import com.meldalin.mobile.R;

public final class ImageButtonTints {
    public static void tintEnabled(AppCompatImageButton button, Context context) {
        // mutate gives this button its own drawable state, so the filter does not spread to other
        // views that share the same drawable resource.
        Drawable drawable = button.getDrawable().mutate();
        // SRC_ATOP paints the colour only over the icon's opaque pixels, which keeps its shape and
        // transparency.
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(R.color.quick_add_icon_enabled, null), BlendModeCompat.SRC_ATOP));
    }

    public static void tintDisabled(AppCompatImageButton button, Context context) {
        Drawable drawable = button.getDrawable().mutate();
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(R.color.quick_add_icon_muted, null), BlendModeCompat.SRC_ATOP));
    }

    public static void setEnabledWithTint(AppCompatImageButton button, boolean enabled, Context context) {
        // The enabled flag and the tint are applied in one call, so a button's clickable state and
        // its look do not drift apart.
        button.setEnabled(enabled);
        if (enabled) {
            tintEnabled(button, context);
        } else {
            // The disabled state here uses colour R.color.quick_add_icon_disabled, not the R.color.quick_add_icon_muted that tintDisabled
            // applies.
            Drawable drawable = button.getDrawable().mutate();
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getResources().getColor(R.color.quick_add_icon_disabled, null), BlendModeCompat.SRC_ATOP));
        }
    }
}
