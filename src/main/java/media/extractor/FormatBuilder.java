/*
 * Collects Format values in public fields; the numbers other than roleFlags start at -1, and
 * strings and roleFlags at their defaults.
 */
package media.extractor;

/** Collects the values of a Format; -1 means no value. */
public final class FormatBuilder {
    public String id;
    public String sampleMimeType;
    public String language;
    public int roleFlags;
    public int averageBitrate = -1;
    public int peakBitrate = -1;
    public int channelCount = -1;
    public int sampleRate = -1;
    public int width = -1;
    public int height = -1;

    /**
     * Gives back this builder so calls can be chained.
     */
    public FormatBuilder setSampleMimeType(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
        return this;
    }
}
