/*
 * Reads a DataSourceBase through a growable peek buffer whose first bytes are those at position.
 * Peeks and reads both pull from the source into that buffer first. Peeking only moves
 * peekBufferPosition on, while reading copies from the buffer's start, shifts the rest down and
 * moves position. Bytes peeked once are not fetched from the source again.
 */
package media.extractor;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * The ExtractorInput over a DataSourceBase that starts at position. Peeked bytes are kept and
 * handed out again by the next read or skip. An I/O error, or the end of input where it is not
 * allowed, throws UncheckedIOException.
 */
public final class DefaultExtractorInput implements ExtractorInput {
    public final DataSourceBase dataSource;
    /**
     * Reported by getLength only; reads are not bounded by it.
     */
    public final long length;
    public long position;
    public byte[] peekBuffer = new byte[4096];
    /**
     * peekBufferLength counts the buffered bytes from position; peekBufferPosition is how far
     * peeking has gone within them.
     */
    public int peekBufferLength;
    public int peekBufferPosition;

    public DefaultExtractorInput(DataSourceBase dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
    }

    @Override
    public long getLength() {
        return this.length;
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    @Override
    public long getPeekPosition() {
        return this.position + this.peekBufferPosition;
    }

    @Override
    public void resetPeekPosition() {
        this.peekBufferPosition = 0;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        if (!advancePeekPosition(length, allowEndOfInput)) {
            return false;
        }
        // advancePeekPosition has already moved past the peeked bytes, so they start length back:
        // from 4, a peek of 6 copies buffer bytes 4 to 9.
        System.arraycopy(this.peekBuffer, this.peekBufferPosition - length, target, offset, length);
        return true;
    }

    public boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        if (!fillPeekBuffer(this.peekBufferPosition + length, allowEndOfInput)) {
            return false;
        }
        this.peekBufferPosition += length;
        return true;
    }

    /** Reads length bytes into target at offset, or skips them when target is null. */
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        // Fills from index 0, so bytes peeked earlier are handed out first.
        if (!fillPeekBuffer(length, allowEndOfInput)) {
            return false;
        }
        if (target != null) {
            System.arraycopy(this.peekBuffer, 0, target, offset, length);
        }
        this.peekBufferLength -= length;
        System.arraycopy(this.peekBuffer, length, this.peekBuffer, 0, this.peekBufferLength);
        // Read bytes leave the peek count: peeked to 10, reading 3 leaves 7, so the peek position
        // is unchanged.
        this.peekBufferPosition = Math.max(0, this.peekBufferPosition - length);
        this.position += length;
        return true;
    }

    public void skipFully(int length) {
        // End of input is not allowed here, so it throws.
        readFully(null, 0, length, false);
    }

    /** Reads from the source until the peek buffer holds required bytes. */
    private boolean fillPeekBuffer(int required, boolean allowEndOfInput) {
        if (required > this.peekBuffer.length) {
            // Needing 5000 bytes from 4096 grows the buffer to 8192; needing 9000 grows it to
            // 9000.
            this.peekBuffer = Arrays.copyOf(this.peekBuffer, Math.max(required, this.peekBuffer.length * 2));
        }
        try {
            while (this.peekBufferLength < required) {
                int read = this.dataSource.read(this.peekBuffer, this.peekBufferLength, required - this.peekBufferLength);
                if (read == -1) {
                    if (allowEndOfInput) {
                        // Bytes read before the end stay buffered.
                        return false;
                    }
                    throw new EOFException();
                }
                this.peekBufferLength += read;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }
}
