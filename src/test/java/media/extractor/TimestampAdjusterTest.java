/*
 * Checks that adjustTsTimestamp carries timestamps across the 2^33 wrap and back.
 */
package media.extractor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimestampAdjusterTest {
    @Test
    public void followsTheWrapOfTimestamps() {
        TimestampAdjuster adjuster = new TimestampAdjuster();
        // The first call sets the offset, so one second before the wrap maps to 0.
        assertEquals(0L, adjuster.adjustTsTimestamp((1L << 33) - 90000));
        assertEquals(2000000L, adjuster.adjustTsTimestamp(90000));
        // Back before the wrap again, as after a seek.
        assertEquals(1000000L, adjuster.adjustTsTimestamp(0));
    }
}
