/*
 * Answers whether a stream can be seeked, its duration and a byte position for a time; SeekMap
 * gives a linear estimate, UnseekableMap always its start position.
 */
package media.extractor;

/** What ExtractorOutput.setSeekMap is told: whether and where the stream can be seeked. */
public interface StreamSeekMap {
    boolean isSeekable();

    /** The duration, or unset. */
    long getDurationUs();

    /** The byte position that a seek to timeUs may start reading from. */
    long getSeekPosition(long timeUs);
}
