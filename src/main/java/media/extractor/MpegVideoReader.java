/*
 * Scans MPEG video payload byte by byte for start codes, copying bytes into a growing sample
 * buffer once a sample has begun. Each start code may close the sample of the picture seen before
 * it and may arm a short header parse whose bytes arrive over later calls. The first sequence
 * header gives the Format; sequence headers set the frame duration, and picture headers give each
 * sample's key-frame flag and, with the packet time, its time.
 */
package media.extractor;

import java.util.Arrays;

/**
 * Splits an MPEG-1 or MPEG-2 video stream into one sample per picture. The sequence header gives
 * the one Format. A sample runs from the headers before a picture (sequence header, group of
 * pictures, picture) to where the next picture's headers start, or through a sequence end code.
 */
public final class MpegVideoReader implements ElementaryStreamReader {
    /** Frame durations by frame_rate_code, 1 to 8. */
    private static final long[] FRAME_DURATIONS_US = {0L, 41708L, 41667L, 40000L, 33367L, 33333L, 20000L, 16683L, 16667L};

    public final String language;
    public TrackOutput output;
    public String formatId;
    public Format format;
    /**
     * Used until a sequence header gives a frame rate code from 1 to 8.
     */
    public long frameDurationUs = 40000L;
    /** The picture in progress, from its first header on. */
    public final ByteBuffer sample = new ByteBuffer(4096);
    public int sampleLength;
    public boolean sampleStarted;
    public boolean pictureSeen;
    public boolean keyFrame;
    public long sampleTimeUs;
    public long packetTimeUs;
    /**
     * Pictures already timed in this packet, so each later one is one frame duration on.
     */
    public int picturesInPacket;
    /** The last four bytes, to find start codes across buffers. */
    public int lastBytes = -1;
    public int headerId;
    public int headerBytesLeft;
    /**
     * The header being read, how many of its bytes are still due, and its bytes so far, newest
     * lowest.
     */
    public int headerValue;

    public MpegVideoReader(String language) {
        this.language = language;
    }

    @Override
    public void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator) {
        trackIdGenerator.generateNewId();
        this.formatId = trackIdGenerator.getFormatId();
        this.output = extractorOutput.track(trackIdGenerator.getTrackId(), 2);
    }

    @Override
    public void packetStarted(long timeUs, int flags) {
        this.packetTimeUs = timeUs;
        this.picturesInPacket = 0;
    }

    @Override
    public void packetFinished() {
    }

    @Override
    public void reset() {
        // Drops the partial sample and header; format, frameDurationUs and keyFrame stay.
        this.sampleLength = 0;
        this.sampleStarted = false;
        this.pictureSeen = false;
        this.lastBytes = -1;
        this.headerBytesLeft = 0;
    }

    @Override
    public void consume(ByteBuffer byteBuffer) {
        while (byteBuffer.limit - byteBuffer.position > 0) {
            int nextByte = byteBuffer.readUnsignedByte();
            // After 0, 0, 1, 179, lastBytes is 435, and 435 >>> 8 is 1, so the check below fires
            // with id 179.
            this.lastBytes = this.lastBytes << 8 | nextByte;
            if (this.sampleStarted) {
                if (this.sampleLength == this.sample.data.length) {
                    // Doubles the buffer when full: 4096, then 8192, and so on.
                    this.sample.data = Arrays.copyOf(this.sample.data, this.sampleLength * 2);
                }
                this.sample.data[this.sampleLength++] = (byte) nextByte;
            }
            // Runs before the start code check, so the id byte never enters headerValue and the
            // header starts with the byte after it.
            if (this.headerBytesLeft > 0) {
                // Older bits shift out or are masked in onHeader, so headerValue needs no
                // clearing.
                this.headerValue = this.headerValue << 8 | nextByte;
                if (--this.headerBytesLeft == 0) {
                    onHeader();
                }
            }
            if (this.lastBytes >>> 8 == 1) {
                onStartCode(nextByte);
            }
        }
    }

    private void onStartCode(int id) {
        // 179 is the sequence header, 184 the group of pictures and 0 the picture; each of them
        // can open a picture's headers.
        boolean pictureHeader = id == 179 || id == 184 || id == 0;
        if (this.pictureSeen && (pictureHeader || id == 183)) {
            // The next picture's start code stays for the next sample; a sequence end code is kept.
            int size = id == 183 ? this.sampleLength : this.sampleLength - 4;
            this.sample.setPosition(0);
            this.output.sampleData(this.sample, size);
            // keyFrame still holds the closing picture's type, since the next picture's header
            // bytes come after this start code.
            this.output.sampleMetadata(this.sampleTimeUs, this.keyFrame ? 1 : 0, size, 0, null);
            this.sampleLength -= size;
            System.arraycopy(this.sample.data, size, this.sample.data, 0, this.sampleLength);
            this.pictureSeen = false;
            // After a sequence end nothing is left, so the next sample waits for a start code that
            // opens one.
            this.sampleStarted = this.sampleLength > 0;
        }
        // Samples start at the first sequence header, then at any picture's headers.
        if (!this.sampleStarted && (id == 179 || this.format != null && pictureHeader)) {
            this.sampleStarted = true;
            // These start code bytes came before the sample began, so they were not stored and are
            // written here.
            this.sample.data[0] = 0;
            this.sample.data[1] = 0;
            this.sample.data[2] = 1;
            this.sample.data[3] = (byte) id;
            this.sampleLength = 4;
        }
        if (id == 179) {
            // width (12 bits), height (12), aspect ratio (4), frame_rate_code (4)
            this.headerId = id;
            this.headerBytesLeft = 4;
        } else if (id == 0 && this.sampleStarted) {
            this.pictureSeen = true;
            // A packet at 1000000 us with 40000 us frames times its pictures 1000000, 1040000 and
            // 1080000.
            this.sampleTimeUs = this.packetTimeUs + this.picturesInPacket++ * this.frameDurationUs;
            // temporal_reference (10 bits), then picture_coding_type (3)
            this.headerId = id;
            this.headerBytesLeft = 2;
        }
    }

    private void onHeader() {
        if (this.headerId == 0) {
            // The coding type sits in bits 5 to 3 of the two bytes; type 1 counts as a key frame.
            this.keyFrame = (this.headerValue >> 3 & 7) == 1;
            return;
        }
        // Codes 0 and 9 to 15 keep the previous duration; code 3 gives 40000 us.
        int frameRateCode = this.headerValue & 15;
        if (frameRateCode > 0 && frameRateCode < FRAME_DURATIONS_US.length) {
            this.frameDurationUs = FRAME_DURATIONS_US[frameRateCode];
        }
        // Only the first sequence header makes the Format; later ones can still change the frame
        // duration.
        if (this.format == null) {
            FormatBuilder formatBuilder = new FormatBuilder();
            formatBuilder.id = this.formatId;
            formatBuilder.setSampleMimeType("video/mpeg2");
            // For 720 by 576, the top 12 bits hold 720 and the next 12 hold 576.
            formatBuilder.width = this.headerValue >>> 20;
            formatBuilder.height = this.headerValue >> 8 & 4095;
            formatBuilder.language = this.language;
            this.format = new Format(formatBuilder);
            this.output.format(this.format);
        }
    }
}
