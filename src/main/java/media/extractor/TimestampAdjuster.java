/*
 * Turns 90 kHz timestamps into microsecond times on one timeline. adjustTsTimestamp unwraps each
 * timestamp against the last one, fixes the offset on its first call and records what it saw.
 * convertTimestamp only applies the offset already fixed. reset clears both, so the next adjusted
 * timestamp starts the timeline again.
 */
package media.extractor;

/**
 * Maps 33-bit 90 kHz timestamps to microseconds. The offset is set by the first timestamp
 * adjusted, so that it lands on the first sample time.
 */
public final class TimestampAdjuster {
    /** Timestamps wrap at 2^33. */
    private static final long WRAP = 1L << 33;

    public long firstSampleTimestampUs;
    public long timestampOffsetUs = -9223372036854775807L;
    /** The last timestamp adjusted, wraps added, or unset. */
    public long lastTimestamp = -9223372036854775807L;

    public TimestampAdjuster() {
        this(0L);
    }

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    /** Makes the next timestamp adjusted land on firstSampleTimestampUs. */
    public void reset(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
        this.timestampOffsetUs = -9223372036854775807L;
        this.lastTimestamp = -9223372036854775807L;
    }

    public long getFirstSampleTimestampUs() {
        return this.firstSampleTimestampUs;
    }

    public long getTimestampOffsetUs() {
        return this.timestampOffsetUs;
    }

    /** The time of a timestamp, taking the wrap nearest the last one, which it records. */
    public long adjustTsTimestamp(long timestamp) {
        if (this.lastTimestamp != -9223372036854775807L) {
            long wraps = Math.floorDiv(this.lastTimestamp, WRAP);
            long candidate = timestamp + wraps * WRAP;
            // A jump of more than half a wrap (2^32) is taken as crossing it: after lastTimestamp
            // 2^33 - 90000, a raw 90000 becomes 2^33 + 90000, one second later, rather than more
            // than a day earlier.
            if (candidate - this.lastTimestamp > WRAP / 2) {
                candidate -= WRAP;
            } else if (this.lastTimestamp - candidate > WRAP / 2) {
                candidate += WRAP;
            }
            timestamp = candidate;
        }
        // Integer division truncates: 90000 ticks give exactly 1,000,000 us, one tick gives 11 us.
        long timeUs = timestamp * 1000000L / 90000L;
        // Only the first call fixes the offset, so that call returns firstSampleTimestampUs and
        // later ones keep their distance from it.
        if (this.timestampOffsetUs == -9223372036854775807L) {
            this.timestampOffsetUs = this.firstSampleTimestampUs - timeUs;
        }
        this.lastTimestamp = timestamp;
        return timeUs + this.timestampOffsetUs;
    }

    /** The time of a timestamp through the same offset, recording nothing. */
    public long convertTimestamp(long timestamp) {
        return timestamp * 1000000L / 90000L + this.timestampOffsetUs;
    }
}
