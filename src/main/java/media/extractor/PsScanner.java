/*
 * Tracks a scan for the first and last system clock reference, whose values and the duration start
 * unset. finishReadDuration frees the scan buffer and rewinds peeking so reading resumes at the
 * input position.
 */
package media.extractor;

/**
 * The state of PsExtractor's duration scan, which reads the first and last SCR of the stream.
 */
public final class PsScanner {
    public boolean durationReadFinished;
    public boolean firstScrRead;
    public boolean lastScrRead;
    public long firstScr = -9223372036854775807L;
    public long lastScr = -9223372036854775807L;
    public long durationUs = -9223372036854775807L;
    public final TimestampAdjuster timestampAdjuster = new TimestampAdjuster();
    public final ByteBuffer buffer = new ByteBuffer(0);

    public void finishReadDuration(ExtractorInput extractorInput) {
        this.buffer.data = new byte[0];
        this.buffer.reset(0);
        this.durationReadFinished = true;
        extractorInput.resetPeekPosition();
    }

    public static int peekInt(byte[] data, int position) {
        // Bytes 0, 0, 1, 186 give 442.
        return (data[position] & 255) << 24 | (data[position + 1] & 255) << 16 | (data[position + 2] & 255) << 8 | data[position + 3] & 255;
    }

    /**
     * Reads an MPEG-2 pack header from the byte after its start code: the 33-bit SCR base, or
     * unset when the marker bits are wrong or fewer than its 6 bytes remain.
     */
    public static long readScrValue(ByteBuffer buffer) {
        if (buffer.limit - buffer.position < 6) {
            return -9223372036854775807L;
        }
        byte[] scr = new byte[6];
        // Moves 6 bytes on even when the markers then fail.
        buffer.readBytes(scr, 0, 6);
        // The first byte must start with bits 01 and have bit 2 set; bytes 2 and 4 need bit 2, and
        // byte 5 bit 0.
        if ((scr[0] & 196) != 68 || (scr[2] & 4) != 4 || (scr[4] & 4) != 4 || (scr[5] & 1) != 1) {
            return -9223372036854775807L;
        }
        // Long masks keep the shifts by 27 and 28 from overflowing an int; 3 + 2 + 8 + 5 + 2 + 8 +
        // 5 bits make the 33.
        return (scr[0] & 56L) << 27 | (scr[0] & 3L) << 28 | (scr[1] & 255L) << 20 | (scr[2] & 248L) << 12
                | (scr[2] & 3L) << 13 | (scr[3] & 255L) << 5 | (scr[4] & 248L) >> 3;
    }
}
