/*
 * Forwards the null check to StateChecks and gives back its result.
 */
package common;

import util.StateChecks;

public final class NullChecks {
    private NullChecks() { }

    public static <T> T checkNotNull(T reference) {
        return StateChecks.checkNotNull(reference);
    }
}
