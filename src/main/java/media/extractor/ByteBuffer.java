/*
 * Holds a byte array with a read position and a limit that callers keep in step; multi-byte reads
 * are built from single unsigned bytes, most significant first.
 */
package media.extractor;

/**
 * A byte array read from position up to limit. Multi-byte values are big-endian.
 */
public final class ByteBuffer {
    public byte[] data;
    public int position;
    public int limit;

    public ByteBuffer(int length) {
        this(new byte[length]);
    }

    public ByteBuffer(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int readUnsignedByte() {
        return this.data[this.position++] & 255;
    }

    public int readUnsignedShort() {
        // Bytes 1 and 2 give 258.
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public int readInt() {
        // A first byte of 128 or more gives a negative int.
        return readUnsignedShort() << 16 | readUnsignedShort();
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(this.data, this.position, target, offset, length);
        this.position += length;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Makes room for limit bytes, growing data when too small, and reads from 0 again. */
    public void reset(int limit) {
        // A smaller limit keeps the present array and its bytes; growing replaces it with a zeroed
        // one.
        if (this.data.length < limit) {
            this.data = new byte[limit];
        }
        this.limit = limit;
        this.position = 0;
    }
}
