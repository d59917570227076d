/*
 * Per-track sink: format announces the track's format, sampleData appends bytes, and
 * sampleMetadata marks a span of those bytes as one sample.
 */
package media.extractor;

/** Receives one track's format and samples; the program's player implements it. */
public interface TrackOutput {
    void format(Format format);

    /** Takes length bytes of sample data from data, moving its position past them. */
    void sampleData(ByteBuffer data, int length);

    /**
     * A sample of size bytes ended offset bytes before the end of the data written so far. Flags 1
     * marks a key frame.
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
