/*
 * Builds a new PlaybackScheduler from four injected providers each time get is called; nothing is
 * cached between calls.
 */
package media.extractor;

import android.content.Context;

public final class TaskFactoryProvider implements Factory {
    public final Provider readerProvider;
    public final Provider clockProvider;
    public final Provider contextProvider;
    public final Provider configProvider;

    public TaskFactoryProvider(Provider readerProvider, Provider clockProvider, Provider contextProvider, Provider configProvider) {
        this.readerProvider = readerProvider;
        this.clockProvider = clockProvider;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final PlaybackScheduler get() {
        // Reader and config come from their providers' get, while the clock and context providers
        // are cast and read directly, so a provider of another type fails its cast.
        TaskReader reader = (TaskReader)this.readerProvider.get();
        Clock clock = ((ClockProvider)this.clockProvider).getClock();
        Context context = ((ContextProvider)this.contextProvider).getContext();
        ConfigProvider config = (ConfigProvider)this.configProvider.get();
        return new PlaybackScheduler(reader, clock, context, config);
    }
}
