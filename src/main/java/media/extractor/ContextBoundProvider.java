/*
 * Creates a new ContextLogger on every get call, pairing Loggers.DEFAULT with the Context from the
 * injected provider.
 */
package media.extractor;

import android.content.Context;

public final class ContextBoundProvider implements Factory {
    public final Provider loggerProvider = inject.Bindings.LOGGER;

    public final Provider contextProvider;

    public ContextBoundProvider(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Logger logger = Loggers.DEFAULT;
        common.NullChecks.checkNotNull(logger);
        // contextProvider must be a ContextProvider, or this cast fails.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new ContextLogger(logger, context);
    }
}
