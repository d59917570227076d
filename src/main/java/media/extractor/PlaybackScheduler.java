/*
 * Holds a task reader, clock, Android context and settings provider given at construction, and
 * does nothing else with them.
 */
package media.extractor;

import android.content.Context;

/** Schedules playback tasks; keeps what it is built with. */
public final class PlaybackScheduler {
    public final TaskReader reader;
    public final Clock clock;
    public final Context context;
    public final ConfigProvider config;

    public PlaybackScheduler(TaskReader reader, Clock clock, Context context, ConfigProvider config) {
        this.reader = reader;
        this.clock = clock;
        this.context = context;
        this.config = config;
    }
}
