/*
 * Pairs one stream's ElementaryStreamReader with its TimestampAdjuster, a 64-byte header bit
 * reader and flags for which PES timestamps were seen.
 */
package media.extractor;

/** The state of one PES stream in PsExtractor, which does the parsing. */
public final class PesPayloadReader {
    public final ElementaryStreamReader reader;
    public final TimestampAdjuster timestampAdjuster;
    public final BitReader headerBits = new BitReader(new byte[64], 64);
    public boolean hasPts;
    public boolean hasDts;
    public boolean seenFirstDts;

    public PesPayloadReader(ElementaryStreamReader reader, TimestampAdjuster timestampAdjuster) {
        this.reader = reader;
        this.timestampAdjuster = timestampAdjuster;
    }
}
