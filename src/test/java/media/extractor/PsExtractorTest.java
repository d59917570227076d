/*
 * Runs PsExtractor over two small recorded program streams. It checks track ids, formats, sample
 * counts and timing, and sniffing. It also checks seeking by SCR bisection, and the unseekable map
 * used when no duration or length is known.
 */
package media.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The streams were made with Debian's ffmpeg, from its lavfi sources testsrc=size=64x48:rate=25
 * and sine=frequency=440:sample_rate=48000, as -c:v mpeg2video -g 12 -ac 2 -f vob with
 * mpeg2-mp2.vob: -t 2 -c:a mp2 -b:a 64k, and mpeg2-ac3.vob: -t 0.5 -c:a ac3 -b:a 96k.
 */
@RunWith(RobolectricTestRunner.class)
public class PsExtractorTest {
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PsExtractorTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private static TestOutput extract(byte[] stream) throws ParserException {
        PsExtractor extractor = new PsExtractor();
        TestOutput output = new TestOutput();
        extractor.setExtractorOutput(output);
        TestOutput.extract(extractor, stream);
        return output;
    }

    /**
     * The first time may be anywhere in [0, first], times must strictly rise, and the last must
     * reach at least last.
     */
    private static void assertRising(List<Long> times, long first, long last) {
        assertTrue(times.get(0) >= 0 && times.get(0) <= first);
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i) > times.get(i - 1));
        }
        assertTrue(times.get(times.size() - 1) >= last);
    }

    @Test
    public void demuxesVideoAndMpegAudio() throws Exception {
        byte[] stream = resource("mpeg2-mp2.vob");
        assertTrue(new PsExtractor().sniff(TestOutput.open(stream, 0)));
        TestOutput output = extract(stream);
        assertEquals(1, output.endTracksCalls);
        assertTrue(output.seekMap.isSeekable());
        // The duration must be within 50 ms of 2 s.
        assertEquals(2000000, output.seekMap.getDurationUs(), 50000);
        // TreeMap keys come sorted, so this asserts exactly the ids 192 and 224.
        assertEquals(List.of(192, 224), List.copyOf(output.tracks.keySet()));

        TestOutput.Track video = output.tracks.get(224);
        assertEquals(2, video.type);
        assertEquals(64, video.formats.get(0).width);
        // The last of the 50 pictures has no end: ffmpeg writes no sequence end code.
        assertEquals(49, video.times.size());
        for (int i = 0; i < video.flags.size(); i++) {
            // Pictures 0, 12, 24 and 36 are key frames, the rest not.
            assertEquals(i % 12 == 0 ? 1 : 0, (int) video.flags.get(i));
        }
        assertRising(video.times, 100000, 1900000);

        TestOutput.Track audio = output.tracks.get(192);
        assertEquals(1, audio.type);
        assertEquals("audio/mpeg-L2", audio.formats.get(0).sampleMimeType);
        // Two seconds at 48 kHz is 96,000 samples, 83.3 frames of 1152, so 84 frames.
        assertEquals(84, audio.times.size());
        assertRising(audio.times, 100000, 1900000);
    }

    @Test
    public void givesPrivateStreamToAc3Reader() throws Exception {
        // Stream id 189 is a private stream whose payload goes to Ac3Reader.
        TestOutput.Track audio = extract(resource("mpeg2-ac3.vob")).tracks.get(189);
        assertEquals("audio/ac3", audio.formats.get(0).sampleMimeType);
        // Half a second is about 15 frames of 32 ms; more than 10 leaves room at the start and
        // end.
        assertTrue(audio.times.size() > 10);
    }

    @Test
    public void sniffRejectsRawAc3() {
        byte[] ac3 = new byte[384];
        ac3[0] = 11;
        ac3[1] = 119;
        ac3[4] = 12;
        // A bare AC-3 syncframe with no pack header must not pass as a program stream.
        assertFalse(new PsExtractor().sniff(TestOutput.open(ac3, 0)));
    }

    @Test
    public void seeksToThePackBeforeTheTarget() throws Exception {
        byte[] stream = resource("mpeg2-mp2.vob");
        PsExtractor extractor = new PsExtractor();
        TestOutput output = new TestOutput();
        extractor.setExtractorOutput(output);
        TestOutput.extract(extractor, stream);
        // The times are cleared, so only samples read after the seek are checked.
        for (TestOutput.Track track : output.tracks.values()) {
            track.times.clear();
        }
        // Seeks to 1 s; extract then counts the repositionings the bisection asks for, which must
        // stay under 10.
        extractor.seek(0L, 1000000L);
        assertTrue(TestOutput.extract(extractor, stream) < 10);
        for (TestOutput.Track track : output.tracks.values()) {
            // Each track's first sample after the seek must lie within 0.5 s of the target.
            assertEquals(1000000L, track.times.get(0), 500000L);
        }
    }

    @Test
    public void readsStreamsWithoutDurationWhole() throws Exception {
        byte[] stream = resource("mpeg2-mp2.vob");
        // Spoil the marker bits of the packs near the end: no last SCR, so no duration.
        for (int i = stream.length - 20000; i < stream.length - 4; i++) {
            if (PsScanner.peekInt(stream, i) == 442) {
                stream[i + 4] = 0;
            }
        }
        // With no last SCR the map is not seekable, yet all 84 audio frames are still read.
        TestOutput noEndScr = extract(stream);
        assertFalse(noEndScr.seekMap.isSeekable());
        assertEquals(84, noEndScr.tracks.get(192).times.size());

        PsExtractor extractor = new PsExtractor();
        TestOutput unknownLength = new TestOutput();
        extractor.setExtractorOutput(unknownLength);
        // Length -1 gives an input of unknown length, and the loop keeps that one input
        // throughout, never reopening where the extractor asks.
        ExtractorInput input = new DefaultExtractorInput(new ByteArrayInputStream(stream)::read, 0, -1);
        while (extractor.read(input, new PositionHolder()) != -1) {
        }
        // An unknown length also leaves the stream unseekable while still giving all 84 audio
        // frames.
        assertFalse(unknownLength.seekMap.isSeekable());
        assertEquals(84, unknownLength.tracks.get(192).times.size());
    }
}
