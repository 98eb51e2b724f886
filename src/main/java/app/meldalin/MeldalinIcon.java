/*
 * Holds one small icon as a color string and a single-character code, and resolves the code to a
 * drawable resource for display. Instances are value objects: equals, hashCode and toString all
 * use the same three fields, so two icons built from the same color and character compare equal.
 * The category flag is always false, because the only constructor sets it that way.
 */
package app.meldalin;

import kotlin.jvm.internal.Intrinsics;
import com.meldalin.mobile.R;

public final class MeldalinIcon
{
    private final String iconColor;
    private final String iconCharacter;
    private final boolean category;

    /**
     * The color is checked for null and the character is not, though getIconRes needs the
     * character to be non-null.
     */
    public MeldalinIcon(final String iconColor, final String iconCharacter) {
        Intrinsics.checkNotNullParameter(iconColor, "iconColor");
        this.iconColor = iconColor;
        this.iconCharacter = iconCharacter;
        this.category = false;
    }

    public final boolean getCategory() {
        return this.category;
    }

    // Maps the icon character to its drawable resource id
    public final int getIconRes() {
        switch (this.iconCharacter) {
            case "%":
                return R.drawable.glyph_percent;
            case "&":
                return R.drawable.glyph_ampersand;
            case "(":
                return R.drawable.glyph_paren;
            case "0":
                return R.drawable.glyph_0;
            case "3":
                return R.drawable.glyph_3;
            case "4":
                return R.drawable.glyph_4;
            case "7":
                return R.drawable.glyph_7;
            case "8":
                return R.drawable.glyph_8;
            case "9":
                return R.drawable.glyph_9;
            case "B":
                return R.drawable.glyph_b_upper;
            case "F":
                return R.drawable.glyph_f_upper;
            case "G":
                return R.drawable.glyph_g_upper;
            case "H":
                return R.drawable.glyph_h_upper;
            case "J":
                return R.drawable.glyph_j_upper;
            case "K":
                return R.drawable.glyph_k_upper;
            case "M":
                return R.drawable.detail_folder;
            case "T":
                return R.drawable.glyph_t_upper;
            case "U":
                return R.drawable.detail_comments;
            case "_":
                return R.drawable.glyph_underscore;
            case "d":
                return R.drawable.glyph_d;
            case "e":
                return R.drawable.glyph_e;
            case "h":
                return R.drawable.glyph_h;
            case "i":
                return R.drawable.detail_tags;
            case "m":
                return R.drawable.glyph_m;
            case "o":
                return R.drawable.glyph_o;
            case "z":
                break;
            case "{":
                return R.drawable.glyph_brace_open;
            case "}":
                return R.drawable.glyph_repeat;
            case "\u00a9":
                return R.drawable.glyph_u00a9;
            case "\u00ae":
                return R.drawable.glyph_u00ae;
            case "\u00c0":
                return R.drawable.glyph_u00c0;
            case "\u00e0":
                break;
            case "\u00e3":
                return R.drawable.detail_action;
            case "\u0106":
                return R.drawable.detail_group;
            case "\u011a":
                return R.drawable.glyph_u011a;
            case "\u0143":
                return R.drawable.glyph_u0143;
            case "\u0176":
                return R.drawable.glyph_u0176;
            default:
                return R.drawable.glyph_default;
        }
        // Reached only by the two cases that break out of the switch.
        return R.drawable.detail_time;
    }

    public final String getIconColor() {
        return this.iconColor;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MeldalinIcon)) {
            return false;
        }
        final MeldalinIcon meldalinIcon = (MeldalinIcon)o;
        // areEqual treats two nulls as equal, so a null character matches only another null
        // character.
        return Intrinsics.areEqual(this.iconColor, meldalinIcon.iconColor) && Intrinsics.areEqual(this.iconCharacter, meldalinIcon.iconCharacter) && this.category == meldalinIcon.category;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields as equals, so icons that are equal always hash the same.
        // A null character hashes as 0.
        return (this.iconColor.hashCode() * 31 + (this.iconCharacter == null ? 0 : this.iconCharacter.hashCode())) * 31 + (this.category ? 1 : 0);
    }

    @Override
    public final String toString() {
        // Prints each field by name, in the order equals compares them.
        return "MeldalinIcon(iconColor=" + this.iconColor + ", iconCharacter=" + this.iconCharacter + ", category=" + this.category + ")";
    }
}
