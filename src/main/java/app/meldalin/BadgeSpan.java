/*
 * Draws a run of text as a rounded, filled badge inside a line of styled text. The constructor
 * fixes the padding and both colors once. getSize tells the layout how wide the span is, and draw
 * fills the background and then paints the text into that width, so both methods must add the same
 * horizontal padding.
 */
package app.meldalin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import com.meldalin.mobile.R;

public final class BadgeSpan extends ReplacementSpan
{
    private int horizontalPadding;
    private int verticalPadding;
    private int textColor;
    private int backgroundColor;

    public BadgeSpan(final Context context, final String color) {
        this.horizontalPadding = 30;
        this.verticalPadding = 2;
        if (color != null) {
            // Prefixing "#32" turns a six-digit hex color into the #AARRGGBB form that parseColor
            // accepts, with a fixed alpha; for example "FF0000" becomes "#32FF0000", a translucent
            // red.
            this.backgroundColor = Color.parseColor("#32" + color);
        }
        else {
            this.backgroundColor = context.getResources().getColor(R.color.badge_background);
        }
        this.textColor = context.getResources().getColor(R.color.badge_text);
    }

    public final void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        final float measureText = paint.measureText(text, start, end);
        final RectF rectF = new RectF(x, top + this.verticalPadding, x + measureText + this.horizontalPadding, bottom - this.verticalPadding);
        paint.setColor(this.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, 1000.0f, 1000.0f, paint);
        paint.setColor(this.textColor);
        paint.setTextSize(paint.getTextSize() - 1.0f);
        // Half the horizontal padding, 15 pixels, sits on each side of the text.
        canvas.drawText(text, start, end, x + this.horizontalPadding / 2, (float)y, paint);
    }

    public final int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fontMetricsInt) {
        return Math.round(paint.measureText(text, start, end) + this.horizontalPadding);
    }
}
