/*
 * Lets content of getLength bytes be hashed in ranges, each range fed to several digests.
 */
package media.extractor;

import java.io.IOException;
import java.security.MessageDigest;

/** Content whose bytes can be fed to digests in pieces. */
public interface Digestible {
    long getLength();

    /** Feeds size bytes from position to each digest. */
    void updateDigest(MessageDigest[] digests, long position, int size) throws IOException;
}
