/*
 * Receives one stream's PES payloads: init once, then packetStarted and consume for each packet;
 * reset drops partial frames.
 */
package media.extractor;

/** Reads the payload of one elementary stream's PES packets. */
public interface ElementaryStreamReader {
    void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator);

    /** A packet starts, at timeUs. */
    void packetStarted(long timeUs, int flags);

    void consume(ByteBuffer byteBuffer);

    /** The packet ended. */
    void packetFinished();

    /** Forgets any partial frame, after a seek. */
    void reset();
}
