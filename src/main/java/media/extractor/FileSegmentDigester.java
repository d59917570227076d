/*
 * Hashes a byte range of a file into several MessageDigests at once by memory-mapping the
 * requested slice.
 */
package media.extractor;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class FileSegmentDigester implements Digestible {

    public final FileChannel channel;

    public final long offset;

    public final long length;

    public FileSegmentDigester(FileChannel channel, long offset, long length) {
        this.channel = channel;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final long getLength() {
        return this.length;
    }

    @Override
    public final void updateDigest(MessageDigest[] digests, long position, int size) throws IOException {
        // position is relative to the segment, so the mapping starts at offset + position; size is
        // not checked against length.
        MappedByteBuffer map = this.channel.map(FileChannel.MapMode.READ_ONLY, this.offset + position, size);
        map.load();
        for (MessageDigest messageDigest : digests) {
            // Each update consumes the buffer up to its limit, so rewinding to 0 lets every digest
            // read the same bytes.
            map.position(0);
            messageDigest.update(map);
        }
    }
}
