/*
 * Turns MPEG audio payload bytes, fed in pieces through consume, into whole-frame samples on its
 * TrackOutput. One loop drives the states, and state, bytesRead and awaitingSync carry over
 * between calls, so a frame may span any number of buffers and packets. Each accepted header sets
 * the frame size and duration, and sends a new Format only when channel count, sample rate or mime
 * type changes. Sample times start at each packet's time and grow by one frame duration per frame.
 */
package media.extractor;

import util.StateChecks;

/**
 * Splits an MPEG-1, MPEG-2 or MPEG-2.5 audio stream, layers I to III, into one sample per frame.
 * State 0 hunts for the 11 sync bits, state 1 buffers the 4 header bytes, and state 2 copies the
 * rest of the frame. A header with reserved or free-format values is no frame: the hunt goes on.
 */
public final class MpegAudioReader implements ElementaryStreamReader {
    public static final int HEADER_SIZE = 4;

    /** By layer, I to III. */
    private static final String[] MIME_TYPES = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};

    /** MPEG-1 sample rates by index; MPEG-2 halves them and MPEG-2.5 quarters them. */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * Bitrates by bitrate index 1 to 14: MPEG-1 layers I, II and III, then MPEG-2 and MPEG-2.5
     * layer I, then their layers II and III.
     */
    private static final int[][] BITRATES_KBPS = {
        {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    public long frameDurationUs;
    public long timeUs;
    /**
     * Whether the last byte scanned was 255; kept across calls so a sync split between buffers is
     * still found.
     */
    public boolean awaitingSync;
    /**
     * Bytes of the current frame handled so far, header included.
     */
    public int bytesRead;
    public TrackOutput output;
    public int frameSize;
    public int state;
    public String formatId;
    public Format currentFormat;
    public final String language;
    public final int roleFlags;
    public final ByteBuffer headerBuffer = new ByteBuffer(HEADER_SIZE);

    public MpegAudioReader(String language, int role) {
        // Starts unset; the check before each sample tests that packetStarted has set a time.
        this.timeUs = -9223372036854775807L;
        this.language = language;
        this.roleFlags = role;
    }

    /**
     * Frames run across packet ends, so nothing is flushed here.
     */
    @Override
    public void packetFinished() {
    }

    @Override
    public void packetStarted(long time, int flags) {
        this.timeUs = time;
    }

    @Override
    public void reset() {
        // Drops any partial header or frame; currentFormat stays, so an unchanged format is not
        // sent again after a seek.
        this.state = 0;
        this.bytesRead = 0;
        this.awaitingSync = false;
        this.timeUs = -9223372036854775807L;
    }

    @Override
    public void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator) {
        // Takes a new id first, then the format id and track id from the generator; track type 1
        // is audio.
        trackIdGenerator.generateNewId();
        this.formatId = trackIdGenerator.getFormatId();
        this.output = extractorOutput.track(trackIdGenerator.getTrackId(), 1);
    }

    @Override
    public void consume(ByteBuffer byteBuffer) {
        StateChecks.checkNotNull(this.output);
        // Each state stops when its part is done or the buffer is empty, and the loop goes on in
        // the next state.
        while (byteBuffer.limit - byteBuffer.position > 0) {
            switch (this.state) {
                case 0:
                    while (byteBuffer.limit - byteBuffer.position > 0) {
                        int nextByte = byteBuffer.readUnsignedByte();
                        // 255 then three set bits are the 11 sync bits.
                        if (this.awaitingSync && (nextByte & 224) == 224) {
                            // The sync bytes were consumed while hunting, so they are written here
                            // and count as 2 of the 4.
                            this.headerBuffer.data[0] = (byte) 255;
                            this.headerBuffer.data[1] = (byte) nextByte;
                            this.bytesRead = 2;
                            this.state = 1;
                            this.awaitingSync = false;
                            break;
                        }
                        this.awaitingSync = nextByte == 255;
                    }
                    break;
                case 1:
                    // Takes only what the header still lacks, so a header split across buffers is
                    // finished on a later call.
                    int headerBytes = Math.min(byteBuffer.limit - byteBuffer.position, HEADER_SIZE - this.bytesRead);
                    byteBuffer.readBytes(this.headerBuffer.data, this.bytesRead, headerBytes);
                    this.bytesRead += headerBytes;
                    if (this.bytesRead == HEADER_SIZE) {
                        this.headerBuffer.setPosition(0);
                        int header = this.headerBuffer.readInt();
                        // Version 0 is MPEG-2.5, 2 MPEG-2, 3 MPEG-1; layer code 3 is layer I.
                        int version = header >>> 19 & 3;
                        int layer = 4 - (header >>> 17 & 3);
                        int bitrateIndex = header >>> 12 & 15;
                        int sampleRateIndex = header >>> 10 & 3;
                        // Version 1, layer code 0, bitrate index 0 or 15 and sample rate index 3
                        // are rejected; hunting resumes from the byte after this header.
                        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
                            this.state = 0;
                            break;
                        }
                        // Index 0 gives 44100 for MPEG-1, 22050 for MPEG-2 and 11025 for MPEG-2.5.
                        int sampleRate = SAMPLE_RATES[sampleRateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                        int bitrate = BITRATES_KBPS[version == 3 ? layer - 1 : layer == 1 ? 3 : 4][bitrateIndex - 1] * 1000;
                        // Channel mode 3 is single channel; every other mode counts as 2.
                        int channelCount = (header >>> 6 & 3) == 3 ? 1 : 2;
                        int padding = header >>> 9 & 1;
                        int sampleCount = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
                        // Layer I counts 4-byte slots; the others count bytes.
                        this.frameSize = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4 : sampleCount / 8 * bitrate / sampleRate + padding;
                        String mimeType = MIME_TYPES[layer - 1];
                        Format format = this.currentFormat;
                        // A bitrate change alone sends no new Format, so the bitrates given are
                        // those of the header that started it.
                        if (format == null || channelCount != format.channelCount || sampleRate != format.sampleRate || !mimeType.equals(format.sampleMimeType)) {
                            FormatBuilder formatBuilder = new FormatBuilder();
                            formatBuilder.id = this.formatId;
                            formatBuilder.setSampleMimeType(mimeType);
                            formatBuilder.channelCount = channelCount;
                            formatBuilder.sampleRate = sampleRate;
                            formatBuilder.language = this.language;
                            formatBuilder.roleFlags = this.roleFlags;
                            formatBuilder.averageBitrate = bitrate;
                            formatBuilder.peakBitrate = bitrate;
                            this.currentFormat = new Format(formatBuilder);
                            this.output.format(this.currentFormat);
                        }
                        // 1152 samples at 44100 Hz give 26122 microseconds.
                        this.frameDurationUs = sampleCount * 1000000L / sampleRate;
                        // readInt moved position to 4; rewinding lets sampleData take the 4 header
                        // bytes as the start of the sample.
                        this.headerBuffer.setPosition(0);
                        this.output.sampleData(this.headerBuffer, HEADER_SIZE);
                        // bytesRead stays at 4, so the next state copies frameSize minus 4 more
                        // bytes.
                        this.state = 2;
                    }
                    break;
                default:
                    // Never takes more than the frame still needs, leaving the rest for the next
                    // hunt.
                    int frameBytes = Math.min(byteBuffer.limit - byteBuffer.position, this.frameSize - this.bytesRead);
                    this.output.sampleData(byteBuffer, frameBytes);
                    this.bytesRead += frameBytes;
                    if (this.bytesRead == this.frameSize) {
                        StateChecks.checkState(this.timeUs != -9223372036854775807L);
                        // Every frame gets flag 1, the value the video reader gives key frames.
                        this.output.sampleMetadata(this.timeUs, 1, this.frameSize, 0, null);
                        this.timeUs += this.frameDurationUs;
                        // awaitingSync is false here, so the next frame needs a fresh 255.
                        this.state = 0;
                    }
                    break;
            }
        }
    }
}
