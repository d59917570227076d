/*
 * Compares two values where either may be null, using the first's equals otherwise.
 */
package media.extractor;

public final class CompareUtil {
    private CompareUtil() { }

    /** Whether both are null or equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
