/*
 * Feeds an MPEG-2 video elementary stream through MpegVideoReader and checks the format, and that
 * each picture, with any headers before it, becomes one sample.
 */
package media.extractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class MpegVideoReaderTest {
    @Test
    public void givesFormatAndOneSamplePerPicture() {
        // The junk ends in two zero bytes, so with the headers the reader first sees 0, 0, 0, 0, 1
        // and must still find the start code after the junk.
        byte[] junk = {9, 0, 0};
        // sequence header: 176x144, aspect 1, frame_rate_code 3 (25 fps); group of pictures
        byte[] headers = {0, 0, 1, (byte) 179, 11, 0, (byte) 144, 19, 1, 2, 3, 4, 0, 0, 1, (byte) 184, 0, 8, 0, 0};
        // picture 0, coding type 1 (I), then a slice
        byte[] intra = {0, 0, 1, 0, 0, 8, 0, 0, 0, 0, 1, 1, 42, 43, 44};
        // picture 1, coding type 2 (P), a slice, then the sequence end code
        byte[] predicted = {0, 0, 1, 0, 0, 80, 0, 0, 0, 0, 1, 1, 45, 0, 0, 1, (byte) 183};
        byte[] stream = TestOutput.concat(junk, headers, intra, predicted);

        // Three-byte pieces split every start code across consume calls.
        TestOutput.Track track = TestOutput.feed(new MpegVideoReader(null), stream, 3, 7000L);
        assertEquals(2, track.type);
        assertEquals(1, track.formats.size());
        Format format = track.formats.get(0);
        assertEquals("video/mpeg2", format.sampleMimeType);
        assertEquals(176, format.width);
        assertEquals(144, format.height);
        assertEquals(Arrays.asList(7000L, 47000L), track.times);
        assertEquals(Arrays.asList(1, 0), track.flags);
        // The junk goes into no sample; the sequence and GOP headers belong to the first picture,
        // and the end code to the last.
        assertArrayEquals(TestOutput.concat(headers, intra), track.samples.get(0));
        assertArrayEquals(predicted, track.samples.get(1));
    }
}
