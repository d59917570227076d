/*
 * Defines the extractor cycle: sniff checks an input, setExtractorOutput wires the receiver, read
 * is called again and again until it gives -1, going to positionHolder when it gives 1, and seek
 * restarts from a byte position at a known time.
 */
package media.extractor;

import java.util.List;

/**
 * Splits a container into tracks of samples, which it hands to its ExtractorOutput.
 */
public interface MediaExtractor {
    /** Whether the input starts like a stream that this extractor reads. */
    boolean sniff(ExtractorInput extractorInput);

    void setExtractorOutput(ExtractorOutput extractorOutput);

    /** Prepares to read from position, where the stream reaches timeUs. */
    void seek(long position, long timeUs);

    /**
     * Reads a little more: gives 0 to go on, 1 when the caller must read next from
     * positionHolder.position, or -1 at the end.
     */
    int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws ParserException;

    List getStreamTypes();
}
