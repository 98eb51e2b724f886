package app.meldalin;

import kotlin.jvm.internal.Intrinsics;

public final class MeldalinIcon
{
    private final String iconColor;
    private final String iconCharacter;
    private final boolean category;

    public MeldalinIcon(final String iconColor, final String iconCharacter) {
        Intrinsics.checkNotNullParameter(iconColor, "iconColor");
        this.iconColor = iconColor;
        this.iconCharacter = iconCharacter;
        // This is the only constructor, so category is always false and adds 0 to hashCode.
        this.category = false;
    }

    public final boolean getCategory() {
        return this.category;
    }

    // Maps the icon character to its drawable resource id
    public final int getIconRes() {
        // iconCharacter must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (this.iconCharacter) {
            case "%":
                return 2131230849;
            case "&":
                return 2131230888;
            case "(":
                return 2131230860;
            case "0":
                return 2131230866;
            case "3":
                return 2131230834;
            case "4":
                return 2131230847;
            case "7":
                return 2131230867;
            case "8":
                return 2131230850;
            case "9":
                return 2131230874;
            case "B":
                return 2131230835;
            case "F":
                return 2131230863;
            case "G":
                return 2131230878;
            case "H":
                return 2131230869;
            case "J":
                return 2131230903;
            case "K":
                return 2131230852;
            case "M":
                return 2131230892;
            case "T":
                return 2131230887;
            case "U":
                return 2131230861;
            case "_":
                return 2131230910;
            case "d":
                return 2131230885;
            case "e":
                return 2131230897;
            case "h":
                return 2131230868;
            case "i":
                return 2131230871;
            case "m":
                return 2131230876;
            case "o":
                return 2131230859;
            case "z":
                break;
            case "{":
                return 2131230909;
            case "}":
                return 2131230942;
            case "\u00a9":
                return 2131230845;
            case "\u00ae":
                return 2131230919;
            case "\u00c0":
                return 2131230896;
            case "\u00e0":
                break;
            case "\u00e3":
                return 2131230837;
            case "\u0106":
                return 2131230901;
            case "\u011a":
                return 2131230857;
            case "\u0143":
                return 2131230890;
            case "\u0176":
                return 2131230848;
            // Any character not listed, including the empty string, gets this default resource.
            default:
                return 2131230883;
        }
        return 2131230851;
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
        return "MeldalinIcon(iconColor=" + this.iconColor + ", iconCharacter=" + this.iconCharacter + ", category=" + this.category + ")";
    }
}
