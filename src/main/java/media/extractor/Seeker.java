/*
 * A seek search driven by its caller: setSeekTarget starts it, then handlePendingSeek takes one
 * step per call until isSeeking turns false.
 */
package media.extractor;

/** Finds where to read from after a seek. */
public interface Seeker {
    boolean isSeeking();

    void setSeekTarget(long timeUs);

    /** Takes one step of the search, giving MediaExtractor.read's result codes. */
    int handlePendingSeek(ExtractorInput extractorInput, PositionHolder positionHolder);
}
