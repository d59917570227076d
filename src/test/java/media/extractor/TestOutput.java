/*
 * Takes the player's place in tests: as ExtractorOutput it records tracks by id, endTracks calls
 * and the seek map. Each Track records formats, sample bytes, times and flags. extract drives an
 * extractor over a byte array, reopening it where asked, and feed drives one elementary stream
 * reader; open and concat build their inputs.
 */
package media.extractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Collects what an extractor or a reader gives, as the program's player would. */
final class TestOutput implements ExtractorOutput {
    /**
     * Kept sorted by id, so keySet gives ids in ascending order; a second track with the same id
     * replaces the first.
     */
    final Map<Integer, Track> tracks = new TreeMap<>();
    int endTracksCalls;
    StreamSeekMap seekMap;

    @Override
    public TrackOutput track(int id, int type) {
        Track track = new Track(type);
        tracks.put(id, track);
        return track;
    }

    @Override
    public void endTracks() {
        endTracksCalls++;
    }

    @Override
    public void setSeekMap(StreamSeekMap seekMap) {
        this.seekMap = seekMap;
    }

    /**
     * Reads stream through the extractor until it gives -1, reopening the input where it asks, as
     * the README's example does. Gives the number of times it asked.
     */
    static int extract(MediaExtractor extractor, byte[] stream) throws ParserException {
        PositionHolder positionHolder = new PositionHolder();
        ExtractorInput input = open(stream, 0);
        int requests = 0;
        int result;
        // Only -1 ends the loop; result 1 asks for reading to resume at positionHolder.position,
        // and any other result keeps the same input.
        while ((result = extractor.read(input, positionHolder)) != -1) {
            if (result == 1) {
                requests++;
                // Each request gets a fresh input at the asked position and counts once.
                input = open(stream, positionHolder.position);
            }
        }
        return requests;
    }

    /** Hands stream to a new reader of track 1 in pieces of piece bytes, as one packet at timeUs. */
    static Track feed(ElementaryStreamReader reader, byte[] stream, int piece, long timeUs) {
        TestOutput output = new TestOutput();
        // With MIN_VALUE, 1 and 256 the first generated id is 1, which is why the track is looked
        // up as 1.
        reader.init(output, new TrackIdGenerator(Integer.MIN_VALUE, 1, 256));
        // The whole stream is one packet starting at timeUs.
        reader.packetStarted(timeUs, 4);
        for (int start = 0; start < stream.length; start += piece) {
            // Each piece is piece bytes, the last one shorter when stream.length is not a multiple
            // of piece.
            reader.consume(new ByteBuffer(Arrays.copyOfRange(stream, start, Math.min(stream.length, start + piece))));
        }
        reader.packetFinished();
        return output.tracks.get(1);
    }

    /** The parts, one after another. */
    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int start = all.length;
            // Grows the array by each part and copies the part onto its end; with no parts the
            // result is empty.
            all = Arrays.copyOf(all, start + part.length);
            System.arraycopy(part, 0, all, start, part.length);
        }
        return all;
    }

    static DefaultExtractorInput open(byte[] stream, long position) {
        // The byte source starts at position, and the input is told that position and the full
        // length, so positions stay absolute.
        ByteArrayInputStream source = new ByteArrayInputStream(stream, (int) position, stream.length - (int) position);
        return new DefaultExtractorInput(source::read, position, stream.length);
    }

    static final class Track implements TrackOutput {
        final int type;
        final List<Format> formats = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();
        final List<byte[]> samples = new ArrayList<>();
        /**
         * All sample bytes written so far, in order; each sample is sliced from near its end.
         */
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Track(int type) {
            this.type = type;
        }

        @Override
        public void format(Format format) {
            formats.add(format);
        }

        @Override
        public void sampleData(ByteBuffer buffer, int length) {
            data.write(buffer.data, buffer.position, length);
            buffer.position += length;
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData) {
            byte[] written = data.toByteArray();
            // The sample is the size bytes ending offset bytes before the end: with 100 bytes
            // written, size 30 and offset 10 it is bytes 60 to 89.
            samples.add(Arrays.copyOfRange(written, written.length - offset - size, written.length - offset));
            times.add(timeUs);
            this.flags.add(flags);
        }
    }
}
