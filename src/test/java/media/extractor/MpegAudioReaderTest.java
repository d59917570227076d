/*
 * Feeds MPEG audio frames through MpegAudioReader via TestOutput.feed and checks the announced
 * format and each frame's bytes and time.
 */
package media.extractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class MpegAudioReaderTest {
    /**
     * A frame is size bytes: the given header, then i % 100 filler.
     */
    private static byte[] frame(int size, int... header) {
        byte[] frame = new byte[size];
        for (int i = 0; i < size; i++) {
            frame[i] = (byte) (i < header.length ? header[i] : i % 100);
        }
        return frame;
    }

    @Test
    public void readsLayerTwoFramesAndSkipsReservedHeader() {
        // MPEG-1 layer II, 64 kb/s, 48 kHz, stereo: 144 * 64000 / 48000 = 192 bytes
        byte[] frame = frame(192, 255, 253, 68, 0);
        // The same header with the reserved sample rate index 3, then bytes of no frame.
        byte[] stream = TestOutput.concat(Arrays.copyOf(new byte[] {(byte) 255, (byte) 253, 76, 0}, 24), frame, frame);
        // Five-byte pieces split the frame headers across consume calls.
        TestOutput.Track track = TestOutput.feed(new MpegAudioReader("en", 0), stream, 5, 500L);
        assertEquals(1, track.formats.size());
        Format format = track.formats.get(0);
        assertEquals("audio/mpeg-L2", format.sampleMimeType);
        assertEquals(48000, format.sampleRate);
        assertEquals(2, format.channelCount);
        assertEquals(64000, format.averageBitrate);
        assertEquals("en", format.language);
        // A layer II frame is 1152 samples, 24,000 us at 48 kHz, so the second frame starts at 500
        // + 24000.
        assertEquals(Arrays.asList(500L, 24500L), track.times);
        assertEquals(Arrays.asList(1, 1), track.flags);
        assertArrayEquals(frame, track.samples.get(0));
        assertArrayEquals(frame, track.samples.get(1));
    }

    @Test
    public void readsLayerThreeMono() {
        // MPEG-1 layer III, 128 kb/s, 44.1 kHz, mono: 144 * 128000 / 44100 = 417 bytes
        byte[] frame = frame(417, 255, 251, 144, 192);
        // The one frame goes in whole; 144 * 128000 / 44100 is 417.96, truncated to 417 with no
        // padding byte.
        TestOutput.Track track = TestOutput.feed(new MpegAudioReader(null, 0), frame, 417, 0L);
        Format format = track.formats.get(0);
        assertEquals("audio/mpeg", format.sampleMimeType);
        assertEquals(44100, format.sampleRate);
        assertEquals(1, format.channelCount);
        assertArrayEquals(frame, track.samples.get(0));
    }
}
