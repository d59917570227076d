/*
 * Checks that FileSegmentDigester feeds exactly one byte range of a file channel to several
 * digests at once.
 */
package media.extractor;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Test;

public class FileSegmentDigesterTest {
    @Test
    public void digestsBytesOfTheSegment() throws Exception {
        File file = File.createTempFile("segment", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), "headerPAYLOAD-BYTEStrailer".getBytes("US-ASCII"));
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // "header" is 6 bytes, so offset 6 and length 13 cover just "PAYLOAD-BYTES".
            FileSegmentDigester digester = new FileSegmentDigester(in.getChannel(), 6, 13);
            MessageDigest[] digests = {MessageDigest.getInstance("SHA-256"), MessageDigest.getInstance("MD5")};
            // Two updates, segment bytes 0-6 and 7-12, must digest the same as the payload in one
            // go.
            digester.updateDigest(digests, 0, 7);
            digester.updateDigest(digests, 7, 6);
            byte[] payload = "PAYLOAD-BYTES".getBytes("US-ASCII");
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(payload), digests[0].digest());
            assertArrayEquals(MessageDigest.getInstance("MD5").digest(payload), digests[1].digest());
        }
    }
}
