/*
 * Hands out track ids and format id strings, the latest kept until the next generateNewId call;
 * before any call the id is Integer.MIN_VALUE and the format id null.
 */
package media.extractor;

/**
 * Gives track ids from firstTrackId on, increment apart, and format ids "prefix/id" (just the id
 * when prefix is Integer.MIN_VALUE).
 */
public final class TrackIdGenerator {
    public final String prefix;
    public final int firstTrackId;
    public final int increment;
    public int trackId = Integer.MIN_VALUE;
    public String formatId;

    public TrackIdGenerator(int prefix, int firstTrackId, int increment) {
        this.prefix = prefix != Integer.MIN_VALUE ? prefix + "/" : "";
        this.firstTrackId = firstTrackId;
        this.increment = increment;
    }

    public void generateNewId() {
        // With prefix Integer.MIN_VALUE, 1 and 256, calls give 1 then 257, as format ids "1" and
        // "257"; prefix 5 would give "5/1".
        this.trackId = this.trackId == Integer.MIN_VALUE ? this.firstTrackId : this.trackId + this.increment;
        this.formatId = this.prefix + this.trackId;
    }

    public int getTrackId() {
        return this.trackId;
    }

    public String getFormatId() {
        return this.formatId;
    }
}
