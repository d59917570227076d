/*
 * Checks that two providers build a new object on each get, wired from what their own providers
 * give, under Robolectric for a real application Context.
 */
package media.extractor;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FactoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contextBoundProviderGivesNewContextLoggers() {
        ContextBoundProvider factory = new ContextBoundProvider(new ContextProvider(context));
        ContextLogger logger = (ContextLogger) factory.get();
        assertSame(Loggers.DEFAULT, logger.logger);
        // The logger is the shared default, the same one inject.Bindings.LOGGER gives.
        assertSame(inject.Bindings.LOGGER.get(), logger.logger);
        assertSame(context, logger.context);
        assertNotSame(logger, factory.get());
        // With a plain lambda in place of a ContextProvider, get fails with ClassCastException, so
        // the factory needs that concrete type.
        assertThrows(ClassCastException.class, () -> new ContextBoundProvider(() -> context).get());
    }

    @Test
    public void taskFactoryProviderGivesNewSchedulers() {
        TaskReader reader = new TaskReader();
        Clock clock = new Clock();
        ConfigProvider config = new ConfigProvider();
        TaskFactoryProvider factory = new TaskFactoryProvider(() -> reader, new ClockProvider(clock), new ContextProvider(context), () -> config);
        PlaybackScheduler scheduler = factory.get();
        assertSame(reader, scheduler.reader);
        assertSame(clock, scheduler.clock);
        assertSame(context, scheduler.context);
        assertSame(config, scheduler.config);
        assertNotSame(scheduler, factory.get());
        // Likewise, a lambda in place of the ClockProvider makes get throw ClassCastException.
        assertThrows(ClassCastException.class,
                () -> new TaskFactoryProvider(() -> reader, () -> clock, new ContextProvider(context), () -> config).get());
    }
}
