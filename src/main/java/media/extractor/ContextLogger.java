/*
 * Pairs a Logger with an Android Context; it only holds both.
 */
package media.extractor;

import android.content.Context;

/** A Logger bound to a Context. */
public final class ContextLogger {
    public final Logger logger;
    public final Context context;

    public ContextLogger(Logger logger, Context context) {
        this.logger = logger;
        this.context = context;
    }
}
