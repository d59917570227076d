/*
 * Wraps one Android Context and hands the same instance back from both getContext and get.
 */
package media.extractor;

import android.content.Context;

/** The Provider of one Context. */
public final class ContextProvider implements Provider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public Object get() {
        return this.context;
    }
}
