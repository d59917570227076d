/*
 * Holds one track's description: ids, mime type, language, role flags, bitrates, channel count,
 * sample rate and picture size.
 */
package media.extractor;

/** What a track holds: its mime type, and the audio or video values that it has (-1 if none). */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String language;
    public final int roleFlags;
    public final int averageBitrate;
    public final int peakBitrate;
    public final int channelCount;
    public final int sampleRate;
    public final int width;
    public final int height;

    /**
     * Copies each value from the builder, so later builder changes leave this Format as it was.
     */
    public Format(FormatBuilder builder) {
        this.id = builder.id;
        this.sampleMimeType = builder.sampleMimeType;
        this.language = builder.language;
        this.roleFlags = builder.roleFlags;
        this.averageBitrate = builder.averageBitrate;
        this.peakBitrate = builder.peakBitrate;
        this.channelCount = builder.channelCount;
        this.sampleRate = builder.sampleRate;
        this.width = builder.width;
        this.height = builder.height;
    }
}
