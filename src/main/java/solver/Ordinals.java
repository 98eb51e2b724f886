/*
 * Maps one-based positions to zero-based indices and refuses zero.
 */
package solver;

public final class Ordinals
{
    // Converts a non-zero value to a zero-based index; zero is rejected with a NullPointerException
    public static int toIndex(int i)
    {
        if (i == 0) {
            throw null;
        }
        // Example: 1 gives 0 and 5 gives 4; negatives pass unchecked.
        return i - 1;
    }
}
