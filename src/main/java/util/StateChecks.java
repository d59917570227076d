/*
 * Throws NullPointerException for a null argument, returning it otherwise for inline use, and
 * IllegalStateException for a false state check, both with no message.
 */
package util;

public final class StateChecks {
    private StateChecks() { }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
