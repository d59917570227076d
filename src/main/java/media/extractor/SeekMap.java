/*
 * Finds the last pack whose SCR, converted through the shared TimestampAdjuster, is at or before a
 * target time, by bisecting the input's bytes. setSeekTarget must come first. Each later
 * handlePendingSeek call either asks for a move to searchPosition or scans up to WINDOW bytes
 * there. A scan raises floorPosition past earlier packs or lowers ceilingPosition, until the seek
 * ends at floorPosition. The map field estimates positions linearly from durationUs.
 */
package media.extractor;

/**
 * Seeks in a program stream by bisecting on pack SCRs until the last pack whose SCR is at or
 * before the target is found, then asks for the start of that pack.
 */
public final class SeekMap implements Seeker {
    /** The bytes peeked at each step of the search. */
    public static final int WINDOW = 20000;

    public final TimestampAdjuster scrAdjuster;
    public final long durationUs;
    public final long inputLength;
    public final StreamSeekMap map;
    public boolean seeking;
    public long targetTimeUs;
    /** The last pack at or before the target found so far. */
    public long floorPosition;
    /** Where no pack at or before the target is left to find. */
    public long ceilingPosition;
    public long searchPosition;

    public SeekMap(TimestampAdjuster scrAdjuster, long durationUs, long inputLength) {
        this.scrAdjuster = scrAdjuster;
        this.durationUs = durationUs;
        this.inputLength = inputLength;
        this.map = new StreamSeekMap() {
            @Override
            public boolean isSeekable() {
                return true;
            }

            @Override
            public long getDurationUs() {
                return durationUs;
            }

            @Override
            public long getSeekPosition(long timeUs) {
                // The time is scaled to bytes in double, so inputLength * timeUs cannot overflow a
                // long, then clamped to [0, inputLength - 1]: with 1,000,000 bytes over 2,000,000
                // us, 500,000 us maps to byte 250,000 and any time past the duration to 999,999.
                return Math.max(0L, Math.min(inputLength - 1, (long) ((double) inputLength * timeUs / durationUs)));
            }
        };
    }

    @Override
    public boolean isSeeking() {
        return this.seeking;
    }

    @Override
    public void setSeekTarget(long timeUs) {
        this.seeking = true;
        this.targetTimeUs = timeUs;
        // If no earlier pack is ever found, the seek ends at byte 0.
        this.floorPosition = 0L;
        this.ceilingPosition = this.inputLength;
        this.searchPosition = this.inputLength / 2;
    }

    @Override
    public int handlePendingSeek(ExtractorInput extractorInput, PositionHolder positionHolder) {
        // Returning 1 with searchPosition asks the caller to reposition; the scan happens on the
        // next call.
        if (extractorInput.getPosition() != this.searchPosition) {
            positionHolder.position = this.searchPosition;
            return 1;
        }
        // A window that starts at the floor is the last step: it reaches past the ceiling.
        boolean lastStep = this.searchPosition == this.floorPosition;
        int length = (int) Math.min(WINDOW, this.inputLength - this.searchPosition);
        ByteBuffer window = new ByteBuffer(length);
        extractorInput.resetPeekPosition();
        extractorInput.peekFully(window.data, 0, length, false);
        boolean foundLater = false;
        boolean foundEarlier = false;
        for (int position = 0; position < length - 3; position++) {
            if (PsScanner.peekInt(window.data, position) != 442) {
                continue;
            }
            window.setPosition(position + 4);
            long scr = PsScanner.readScrValue(window);
            // Packs whose SCR reads as unset are skipped.
            if (scr == -9223372036854775807L) {
                continue;
            }
            // Breaking here keeps floorPosition at the last earlier pack before the first later
            // one.
            if (this.scrAdjuster.convertTimestamp(scr) > this.targetTimeUs) {
                foundLater = true;
                break;
            }
            foundEarlier = true;
            this.floorPosition = this.searchPosition + position;
        }
        if (lastStep || (foundEarlier && foundLater) || (foundEarlier && this.searchPosition + length == this.inputLength)) {
            this.seeking = false;
            positionHolder.position = this.floorPosition;
            return 1;
        }
        // A window with no earlier pack, even one with no readable pack at all, becomes the new
        // ceiling.
        if (!foundEarlier) {
            this.ceilingPosition = this.searchPosition;
        }
        // Example: in 100,000 bytes, a window at 50,000 with only later packs gives ceiling 50,000
        // and next search 25,000; if that window's last earlier pack is at 44,000, the 6,000 gap
        // fits in WINDOW, so the final window starts at 44,000.
        this.searchPosition = this.ceilingPosition - this.floorPosition <= WINDOW
                ? this.floorPosition : (this.floorPosition + this.ceilingPosition) / 2;
        positionHolder.position = this.searchPosition;
        return 1;
    }
}
