/*
 * Gives an extractor its input length, its read position and a separate peek position that runs
 * ahead of it.
 */
package media.extractor;

/**
 * The input that an extractor reads. Peeking reads ahead without moving the position.
 */
public interface ExtractorInput {
    /** The length of the whole input, or -1 when unknown. */
    long getLength();

    long getPosition();

    /**
     * Where the next peek starts.
     */
    long getPeekPosition();

    void resetPeekPosition();

    /**
     * Peeks length bytes into target at offset. Gives false at the end of input where
     * allowEndOfInput is set.
     */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput);
}
