/*
 * Carries the next byte offset out of MediaExtractor.read.
 */
package media.extractor;

/** Where the caller must read next when MediaExtractor.read gives 1. */
public final class PositionHolder {
    public long position;
}
