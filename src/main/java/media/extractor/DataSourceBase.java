package media.extractor;

import java.io.IOException;

/**
 * Reads bytes as RandomAccessFile.read does, so a caller can hand in file::read.
 */
public interface DataSourceBase {
    /** Reads up to length bytes into buffer at offset; gives the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
