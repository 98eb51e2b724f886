/*
 * Reduces text to lowercase plain letters. It decomposes characters with NFD, deletes combining
 * marks, modifier letters and modifier symbols, and swaps a few letters that do not decompose for
 * ASCII spellings. It then collapses runs of dashes and drops one trailing dash. Spaces and other
 * punctuation pass through unchanged.
 */
package app.meldalin;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.text.Normalizer;
import java.util.Map;
import java.util.regex.Pattern;

public final class Slugger
{
    public static final int DEFAULT_FLAGS = 0;
    private static final Pattern DIACRITICS_PATTERN;
    private static final Map REPLACEMENTS;

    public static String slugify(final String orig) {
        Intrinsics.checkNotNullParameter(orig, "orig");
        final String replaceAll = Slugger.DIACRITICS_PATTERN.matcher(Normalizer.normalize(orig, Normalizer.Form.NFD)).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        final StringBuffer sb = new StringBuffer();
        final int length = replaceAll.length();
        String previous = "";
        for (int i = 0; i < length; ++i) {
            String piece;
            // Each char is looked up on its own in the replacement table, so any character not in
            // the table is copied as it is.
            final String replacement = (String)((replaceAll.substring(i, i + 1) != null) ? ((String)Slugger.REPLACEMENTS.get(replaceAll.substring(i, i + 1))) : null);
            if (replacement == null) {
                piece = replaceAll.substring(i, i + 1);
                Intrinsics.checkNotNullExpressionValue(piece, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            }
            else {
                piece = replacement;
            }
            // Collapse consecutive dashes into one
            if (Intrinsics.areEqual("-", previous) && Intrinsics.areEqual("-", piece)) {
                piece = "";
            }
            else {
                // previous holds the last appended piece, so "a---b" becomes "a-b". A replacement
                // such as "ss" is never a dash and ends the run.
                previous = piece;
            }
            sb.append(piece);
        }
        // Runs are already collapsed, so at most one dash can trail. For example, "Łódź-" becomes
        // "Łodz-" after stripping, "lodz-" after replacement, and "lodz" here, before lowercasing.
        if (sb.length() > 0 && '-' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        final String lowerCase = string.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase()");
        return lowerCase;
    }

    static {
        DIACRITICS_PATTERN = Pattern.compile("[\\p{InCombiningDiacriticalMarks}\\p{Lm}\\p{Sk}]+");
        REPLACEMENTS = MapsKt.mapOf(new Pair[] { new Pair<>("\u0141", "l"), new Pair<>("\u0142", "l"), new Pair<>("\u00df", "ss"), new Pair<>("\u00e6", "ae"), new Pair<>("\u00f8", "o"), new Pair<>("\u00a9", "c"), new Pair<>("\u00d0", "d"), new Pair<>("\u00f0", "d"), new Pair<>("\u0110", "d"), new Pair<>("\u0111", "d"), new Pair<>("\u0189", "d"), new Pair<>("\u0256", "d"), new Pair<>("\u00de", "th"), new Pair<>("\u00fe", "th") });
    }
}
