/*
 * Converts between stored enum codes and ordinals: code 3 gives ordinal 2, and values(3) returns
 * the codes 1, 2, 3.
 */
package androidx.fragment.app;

/**
 * The app's enums are kept as ints, ordinal + 1 (0 = none).
 */
public final class EnumCodes {

    /** The ordinal of an enum value; 0 (none) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /** The values of an enum with n constants: 1..n. */
    public static int[] values(int n) {
        // An n of 0 gives an empty array.
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
