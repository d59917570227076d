/*
 * Reads a byte array bit by bit, most significant bit first, with the position kept as a bit count
 * that callers may also set or move directly.
 */
package media.extractor;

/**
 * Reads big-endian bits from data, up to limit bytes. Positions count bits from the start.
 */
public final class BitReader {
    public final byte[] data;
    public final int limit;
    public int position;

    public BitReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean readBit() {
        // Bit position 10 is byte 1, shift 5: the third bit from the top.
        boolean bit = (this.data[this.position >> 3] >> (7 - (this.position & 7)) & 1) == 1;
        this.position++;
        return bit;
    }

    /** Reads count bits, at most 32, as an int. */
    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // Earlier bits end up higher, so bits 1, 0, 1 give 5.
            value = value << 1 | (readBit() ? 1 : 0);
        }
        return value;
    }

    public void skipBit() {
        this.position++;
    }

    public void skipBits(int count) {
        this.position += count;
    }

    /** Moves to the start of the next byte unless already at one. */
    public void byteAlign() {
        // Rounds up to a multiple of 8: 9 becomes 16, and 8 stays.
        this.position = (this.position + 7) & ~7;
    }
}
