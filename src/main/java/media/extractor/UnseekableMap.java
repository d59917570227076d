/*
 * Seek map for a stream that is read from one position only: it reports not seekable, whatever the
 * duration.
 */
package media.extractor;

/** The seek map of a stream that can only be read from its start position. */
public final class UnseekableMap implements StreamSeekMap {
    public final long durationUs;
    public final long startPosition;

    public UnseekableMap(long durationUs, long startPosition) {
        this.durationUs = durationUs;
        this.startPosition = startPosition;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public long getSeekPosition(long timeUs) {
        // timeUs is ignored, so any seek restarts reading at startPosition.
        return this.startPosition;
    }
}
