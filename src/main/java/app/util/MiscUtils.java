/*
 * Unrelated static helpers: string concatenation shortcuts, int-to-label and name-to-number
 * lookups, wrappers that log one message through the measurement service's logger, and two methods
 * that return one-element iterators of a fixed implementation. None of the methods keeps state
 * between calls.
 */
package app.util;

import app.extension.ExtensionFactory;
import app.mainthread.LogFormatter;
import app.mainthread.MeasurementRegistrar;
import app.provider.ProviderInterface;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public final class MiscUtils {
    /**
     * States 1 to 3 give false and 4 and 5 give true. Any other value throws NullPointerException
     * through throw null.
     */
    public static boolean isTerminalState(int state) {
        switch (state) {
            default:
                throw null;
            case 1:
            case 2:
            case 3:
                return false;
            case 4:
            case 5:
                return true;
        }
    }

    /**
     * Multiplies before dividing, so integer truncation happens once at the end. Value 7,
     * multiplier 3, divisor 2 and offset 1 give 21 / 2 + 1 = 11. A product beyond int range wraps
     * before the division, and a zero divisor throws ArithmeticException.
     */
    public static int scaleAndOffset(final int value, final int multiplier, final int divisor, final int offset) {
        return value * multiplier / divisor + offset;
    }

    /**
     * zzh.zzh receives the command name, the expected count and the list before the element is
     * read. list.get throws IndexOutOfBoundsException for an index out of range.
     */
    public static Object getArgument(final zzbl command, final int expectedCount, final List list, final int index) {
        zzh.zzh(command.name(), expectedCount, list);
        return list.get(index);
    }

    public static String concatWithInt(final String str, int value) {
        return new StringBuilder(str).append(value).toString();
    }

    /**
     * ("x", 3, ":", 4) gives "x3:4".
     */
    public static String concatIntsAndStrings(final String str, int value, final String separator, int value2) {
        return new StringBuilder(str).append(value).append(separator).append(value2).toString();
    }

    public static String concatPair(final String first, final String second) {
        return first + second;
    }

    /**
     * Appends to the caller's builder, so sb keeps both strings after the call, and the result is
     * the builder's whole contents, not just the pair.
     */
    public static String appendPair(final StringBuilder sb, final String first, final String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * Returns the builder unconverted so the caller can keep appending.
     */
    public static StringBuilder buildStringBuilder(final String first, final String second, final String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static String concatTriple(final String first, final String second, final String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Yields exactly one LogFormatter, typed as ExtensionFactory. A failure while constructing it
     * is rethrown as ServiceConfigurationError with the same message and cause.
     */
    public static Iterator loadServices() {
        try {
            return Arrays.asList(new ExtensionFactory[] { new LogFormatter() }).iterator();
        } catch (Throwable ex) {
            throw new ServiceConfigurationError(ex.getMessage(), ex);
        }
    }

    /**
     * The three log helpers differ only in which zzay() channel receives the message: zzd here,
     * zzk for the warning and zzj for the error.
     */
    public static void logDebugMessage(final zzfy service, final String message) {
        service.zzay().zzd().zza(message);
    }

    public static String concatStrings(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    /**
     * Follows the same pattern as loadServices, yielding one MeasurementRegistrar typed as
     * ProviderInterface.
     */
    public static Iterator loadFactories() {
        try {
            return Arrays.asList(new ProviderInterface[] { new MeasurementRegistrar() }).iterator();
        } catch (Throwable ex) {
            throw new ServiceConfigurationError(ex.getMessage(), ex);
        }
    }

    public static void logWarningMessage(final zzfy service, final String message) {
        service.zzay().zzk().zza(message);
    }

    public static void logErrorMessage(final zzfy service, final String message) {
        service.zzay().zzj().zza(message);
    }

    /**
     * Numbers outside 1 to 3 give the string "null", not a null reference.
     */
    public static String describeMessageType(int messageType) {
        switch (messageType) {
            default:
                return "null";
            case 1:
                return "INITIALIZE";
            case 2:
                return "SWITCH_TO_SOURCE_SERVICE";
            case 3:
                return "DECODE_DATA";
        }
    }

    /**
     * Modes are numbered from 1; 0 and any value not listed give the string "null".
     */
    public static String describeMode(int i) {
        switch (i) {
            default:
                return "null";
            case 1:
                return "FIRST";
            case 2:
                return "FIRST_OR_DEFAULT";
            case 3:
                return "LAST";
            case 4:
                return "SINGLE";
        }
    }

    /**
     * Alignments are numbered from 1 to 8; 0 and any other value give the string "null".
     */
    public static String describeAlignment(int i) {
        switch (i) {
            default:
                return "null";
            case 1:
                return "UNKNOWN";
            case 2:
                return "HORIZONTAL_DIMENSION";
            case 3:
                return "VERTICAL_DIMENSION";
            case 4:
                return "LEFT";
            case 5:
                return "RIGHT";
            case 6:
                return "TOP";
            case 7:
                return "BOTTOM";
            case 8:
                return "BASELINE";
        }
    }

    /**
     * Maps each name to its position from 1, update being 1 and other being 8. Matching is exact
     * and case-sensitive, and an unknown name throws IllegalArgumentException that includes the
     * name.
     */
    public static int queryTypeFromName(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        } else if (str.equals("update")) {
            return 1;
        } else if (str.equals("insert")) {
            return 2;
        } else if (str.equals("delete")) {
            return 3;
        } else if (str.equals("select")) {
            return 4;
        } else if (str.equals("begin")) {
            return 5;
        } else if (str.equals("commit")) {
            return 6;
        } else if (str.equals("rollback")) {
            return 7;
        } else if (str.equals("other")) {
            return 8;
        } else {
            throw new IllegalArgumentException("No enum constant io.sqlc.SQLiteAndroidDatabase.QueryType.".concat(str));
        }
    }

    /**
     * Uses the same scheme for actions: echoStringValue is 1 through backgroundExecuteSqlBatch as
     * 6, and any other name throws.
     */
    public static int actionFromName(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        } else if (str.equals("echoStringValue")) {
            return 1;
        } else if (str.equals("open")) {
            return 2;
        } else if (str.equals("close")) {
            return 3;
        } else if (str.equals("delete")) {
            return 4;
        } else if (str.equals("executeSqlBatch")) {
            return 5;
        } else if (str.equals("backgroundExecuteSqlBatch")) {
            return 6;
        } else {
            throw new IllegalArgumentException("No enum constant io.sqlc.SQLitePlugin.Action.".concat(str));
        }
    }
}
