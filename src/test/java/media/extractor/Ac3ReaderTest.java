/*
 * Feeds hand-built AC-3 and E-AC-3 syncframes through Ac3Reader via TestOutput.feed and checks the
 * announced format and each sample's bytes, time and flags.
 */
package media.extractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class Ac3ReaderTest {
    /** A 384-byte syncframe whose first bytes are header, the rest a body of counting bytes. */
    private static byte[] frame(int... header) {
        byte[] frame = new byte[384];
        for (int i = 16; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        // Header bytes overwrite the start, so bytes from the header's end up to index 16 stay
        // zero.
        for (int i = 0; i < header.length; i++) {
            frame[i] = (byte) header[i];
        }
        return frame;
    }

    @Test
    public void splitsAc3IntoFramesWholeOrInPieces() {
        // 48 kHz, frmsizecod 12 (96 kb/s), bsid 8, acmod 2 (stereo), no LFE
        byte[] frame = frame(11, 119, 0, 0, 12, 64, 64);
        // The four leading bytes hold a sync byte 11 not followed by 119, so the reader must skip
        // them to reach the first frame.
        byte[] stream = TestOutput.concat(new byte[] {11, 1, 119, 85}, frame, frame);
        // The stream goes in once whole and once in 7-byte pieces, so sync words and headers also
        // arrive split across consume calls.
        for (int piece : new int[] {stream.length, 7}) {
            TestOutput.Track track = TestOutput.feed(new Ac3Reader(null, 0), stream, piece, 1000L);
            assertEquals(1, track.formats.size());
            Format format = track.formats.get(0);
            assertEquals("audio/ac3", format.sampleMimeType);
            assertEquals(48000, format.sampleRate);
            assertEquals(2, format.channelCount);
            assertEquals(96000, format.averageBitrate);
            assertEquals(96000, format.peakBitrate);
            // A syncframe carries 1536 samples, 32,000 us at 48 kHz, so the second frame is at
            // 1000 + 32000; 384 bytes per 32 ms is also the 96,000 b/s checked above.
            assertEquals(Arrays.asList(1000L, 33000L), track.times);
            assertEquals(Arrays.asList(1, 1), track.flags);
            assertArrayEquals(frame, track.samples.get(0));
            assertArrayEquals(frame, track.samples.get(1));
        }
    }

    @Test
    public void readsEac3Frame() {
        // strmtyp 0, frmsiz 191 (192 words), 48 kHz, 6 blocks, acmod 2, bsid 16, no metadata
        byte[] frame = frame(11, 119, 0, 191, 52, 128);
        TestOutput.Track track = TestOutput.feed(new Ac3Reader(null, 0), frame, 384, 0L);
        Format format = track.formats.get(0);
        assertEquals("audio/eac3", format.sampleMimeType);
        assertEquals(48000, format.sampleRate);
        assertEquals(2, format.channelCount);
        assertEquals(96000, format.peakBitrate);
        // For E-AC-3 only the peak rate is derived, from 192 words = 384 bytes over six 256-sample
        // blocks, and the average stays -1.
        assertEquals(-1, format.averageBitrate);
        assertArrayEquals(frame, track.samples.get(0));
    }
}
