/*
 * Turns AC-3 or E-AC-3 audio bytes, which arrive in chunks of any size, into whole frames on a
 * TrackOutput. consume runs a three-state machine. State 0 looks for the two sync bytes, state 1
 * gathers a fixed 128-byte header and parses it into a Format and a frame size, and state 2 copies
 * the rest of the frame and then writes its sample metadata. init must run before consume.
 * packetStarted supplies the timestamp for the next completed frame, and later frames in the same
 * packet are spaced by the parsed frame duration.
 */
package media.extractor;

import audio.Ac3Util;
import util.StateChecks;

public final class Ac3Reader implements ElementaryStreamReader {

    /**
     * Bytes gathered before parsing starts. Every header field read below, including the optional
     * mixing and informational metadata, must lie inside this window, and these bytes also form
     * the start of each emitted frame.
     */
    public static final int HEADER_SIZE = 128;

    /**
     * Microseconds per frame, from the sample count and the current format's sample rate; for 1536
     * samples at 48000 Hz it is 1536 * 1000000 / 48000 = 32000.
     */
    public long frameDurationUs;
    /**
     * Timestamp for the next completed frame: packetStarted sets it, and each finished frame
     * advances it by frameDurationUs.
     */
    public long timeUs;
    /**
     * True when the last byte seen in state 0 was 11, the first sync byte, so a sync pair split
     * across two consume calls is still found.
     */
    public boolean awaitingSync;
    /**
     * Bytes of the current frame taken so far, counting the two sync bytes and the header, so
     * during a frame it runs from 2 up to frameSize.
     */
    public int bytesRead;
    public TrackOutput output;
    /**
     * Whole frame length in bytes from the header, including the 128 header bytes that are written
     * out before the body.
     */
    public int frameSize;
    /**
     * 0 searches for sync, 1 collects the header, and any other value copies the frame body; see
     * consume.
     */
    public int state;
    public String formatId;
    /**
     * Last Format sent to output; a new one is sent only when channel count, sample rate or MIME
     * type changes.
     */
    public Format currentFormat;
    public final String language;
    public final int roleFlags;
    public final BitReader bitReader;
    public final ByteBuffer headerBuffer;

    public Ac3Reader(String language, int role) {
        this.bitReader = new BitReader(new byte[HEADER_SIZE], HEADER_SIZE);
        // The header is collected through headerBuffer and parsed through bitReader, both created
        // over the one HEADER_SIZE array.
        this.headerBuffer = new ByteBuffer(this.bitReader.data);
        this.state = 0;
        // Sentinel meaning no timestamp yet. packetStarted must set a real time before the first
        // frame completes, or the checkState in consume fails.
        this.timeUs = -9223372036854775807L;
        this.language = language;
        this.roleFlags = role;
    }

    @Override
    public void packetFinished() {
    }

    @Override
    public void packetStarted(long time, int flags) {
        // The flags are ignored. The time applies to the next frame completed after this call and
        // is not cleared when the packet ends.
        this.timeUs = time;
    }

    @Override
    public void reset() {
        // Drops any partial frame, the sync progress and the timestamp, but keeps currentFormat
        // and formatId, so a matching header after a seek sends no new Format.
        this.state = 0;
        this.bytesRead = 0;
        this.awaitingSync = false;
        this.timeUs = -9223372036854775807L;
    }

    @Override
    public void init(ExtractorOutput extractorOutput, TrackIdGenerator trackIdGenerator) {
        // generateNewId must come first, because the format and track ids are read from the
        // generator right after it; track type 1 is requested from the output.
        trackIdGenerator.generateNewId();
        this.formatId = trackIdGenerator.getFormatId();
        this.output = extractorOutput.track(trackIdGenerator.getTrackId(), 1);
    }

    @Override
    public void consume(ByteBuffer byteBuffer) {
        // init must have run first, or this check fails.
        StateChecks.checkNotNull(this.output);
        // Each pass handles one state and may switch to another, so one chunk can hold the end of
        // one frame and the start of the next.
        while (byteBuffer.limit - byteBuffer.position > 0) {
            switch (this.state) {
                case 0:
                    // Scans byte by byte. The loop ends either when input runs out, which keeps
                    // awaitingSync for the next call, or when 11 followed by 119 is found.
                    while (true) {
                        if (byteBuffer.limit - byteBuffer.position <= 0) {
                            break;
                        } else if (!this.awaitingSync) {
                            this.awaitingSync = byteBuffer.readUnsignedByte() == 11;
                        } else {
                            int nextByte = byteBuffer.readUnsignedByte();
                            if (nextByte == 119) {
                                this.awaitingSync = false;
                                this.state = 1;
                                // The sync bytes were consumed from input, so they are written
                                // back to the start of the header buffer to keep the frame
                                // complete.
                                byte[] syncBytes = this.headerBuffer.data;
                                syncBytes[0] = 11;
                                syncBytes[1] = 119;
                                this.bytesRead = 2;
                                break;
                            } else {
                                // A repeated 11 keeps the search primed, so the sequence 11, 11,
                                // 119 still syncs on its last two bytes.
                                this.awaitingSync = nextByte == 11;
                            }
                        }
                    }
                    break;
                case 1:
                    // Takes only what is both available and still missing from the header, so a
                    // header split over several calls fills in steps.
                    int headerBytes = Math.min(byteBuffer.limit - byteBuffer.position, HEADER_SIZE - this.bytesRead);
                    byteBuffer.readBytes(this.headerBuffer.data, this.bytesRead, headerBytes);
                    this.bytesRead += headerBytes;
                    if (this.bytesRead == HEADER_SIZE) {
                        this.bitReader.setPosition(0);
                        int startPosition = bitReader.getPosition();
                        // Peeks the 5-bit bitstream id at bit 40 and then rewinds, because both
                        // branches read their fields from the start of the frame.
                        bitReader.skipBits(40);
                        int bitstreamId = bitReader.readBits(5);
                        bitReader.setPosition(startPosition);
                        int frameSize;
                        String mimeType;
                        int sampleCount;
                        int sampleRate;
                        int bitrate;
                        int channelCount;
                        // Ids above 10 are read with the E-AC-3 layout; all others with the AC-3
                        // layout.
                        if (bitstreamId > 10) {
                            // E-AC-3 syncframe
                            bitReader.skipBits(16);
                            int streamTypeBits = bitReader.readBits(2);
                            // Stream type 3 becomes -1, which matches none of the type-specific
                            // checks below.
                            int streamType = streamTypeBits == 3 ? -1 : streamTypeBits;
                            bitReader.skipBits(3);
                            // The field holds the frame size in 16-bit words minus one, so a value
                            // of 383 gives 384 words and a frameSize of 768 bytes.
                            int frameWords = bitReader.readBits(11) + 1;
                            int sampleRateCode = bitReader.readBits(2);
                            int blocksPerFrame;
                            int blocksCode;
                            // Code 3 selects a reduced rate from a second 2-bit field and fixes 6
                            // blocks; blocksCode 3 then stands for this case in the checks below.
                            if (sampleRateCode == 3) {
                                sampleRate = Ac3Util.REDUCED_SAMPLE_RATES[bitReader.readBits(2)];
                                blocksPerFrame = 6;
                                blocksCode = 3;
                            } else {
                                blocksCode = bitReader.readBits(2);
                                blocksPerFrame = Ac3Util.BLOCKS_PER_FRAME[blocksCode];
                                sampleRate = Ac3Util.SAMPLE_RATES[sampleRateCode];
                            }
                            frameSize = frameWords * 2;
                            // Example: frameSize 768 at 48000 Hz with 6 blocks gives 768 * 48000 /
                            // (6 * 32) = 192000.
                            bitrate = frameSize * sampleRate / (blocksPerFrame * 32);
                            int channelMode = bitReader.readBits(3);
                            int lfeOn = bitReader.readBit() ? 1 : 0;
                            channelCount = Ac3Util.CHANNEL_COUNTS[channelMode] + lfeOn;
                            // The fields from here on are skipped only to keep the bit position
                            // right for the final JOC check; none of their values are used.
                            bitReader.skipBits(10);
                            if (bitReader.readBit()) {
                                bitReader.skipBits(8);
                            }
                            if (channelMode == 0) {
                                bitReader.skipBits(5);
                                if (bitReader.readBit()) {
                                    bitReader.skipBits(8);
                                }
                            }
                            if (streamType == 1 && bitReader.readBit()) {
                                bitReader.skipBits(16);
                            }
                            // mixing metadata
                            if (bitReader.readBit()) {
                                if (channelMode > 2) {
                                    bitReader.skipBits(2);
                                }
                                if ((channelMode & 1) != 0 && channelMode > 2) {
                                    bitReader.skipBits(6);
                                }
                                if ((channelMode & 4) != 0) {
                                    bitReader.skipBits(6);
                                }
                                if (lfeOn != 0 && bitReader.readBit()) {
                                    bitReader.skipBits(5);
                                }
                                // Mix parameters are present only for stream type 0.
                                if (streamType == 0) {
                                    if (bitReader.readBit()) {
                                        bitReader.skipBits(6);
                                    }
                                    if (channelMode == 0 && bitReader.readBit()) {
                                        bitReader.skipBits(6);
                                    }
                                    if (bitReader.readBit()) {
                                        bitReader.skipBits(6);
                                    }
                                    int mixParamsType = bitReader.readBits(2);
                                    if (mixParamsType == 1) {
                                        bitReader.skipBits(5);
                                    } else if (mixParamsType == 2) {
                                        bitReader.skipBits(12);
                                    } else if (mixParamsType == 3) {
                                        int mixDataSize = bitReader.readBits(5);
                                        if (bitReader.readBit()) {
                                            bitReader.skipBits(5);
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(4);
                                            }
                                            if (bitReader.readBit()) {
                                                if (bitReader.readBit()) {
                                                    bitReader.skipBits(4);
                                                }
                                                if (bitReader.readBit()) {
                                                    bitReader.skipBits(4);
                                                }
                                            }
                                        }
                                        if (bitReader.readBit()) {
                                            bitReader.skipBits(5);
                                            if (bitReader.readBit()) {
                                                bitReader.skipBits(7);
                                                if (bitReader.readBit()) {
                                                    bitReader.skipBits(8);
                                                }
                                            }
                                        }
                                        // Skips mixDataSize + 2 more bytes and then realigns to a
                                        // byte boundary; with mixDataSize 3 that is 40 bits.
                                        bitReader.skipBits((mixDataSize + 2) * 8);
                                        bitReader.byteAlign();
                                    }
                                    if (channelMode < 2) {
                                        if (bitReader.readBit()) {
                                            bitReader.skipBits(14);
                                        }
                                        if (channelMode == 0 && bitReader.readBit()) {
                                            bitReader.skipBits(14);
                                        }
                                    }
                                    if (bitReader.readBit()) {
                                        // With blocksCode 0 one field covers the whole frame;
                                        // otherwise each block carries its own flag.
                                        if (blocksCode == 0) {
                                            bitReader.skipBits(5);
                                        } else {
                                            for (int block = 0; block < blocksPerFrame; block++) {
                                                if (bitReader.readBit()) {
                                                    bitReader.skipBits(5);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // informational metadata
                            if (bitReader.readBit()) {
                                bitReader.skipBits(5);
                                if (channelMode == 2) {
                                    bitReader.skipBits(4);
                                }
                                if (channelMode >= 6) {
                                    bitReader.skipBits(2);
                                }
                                if (bitReader.readBit()) {
                                    bitReader.skipBits(8);
                                }
                                if (channelMode == 0 && bitReader.readBit()) {
                                    bitReader.skipBits(8);
                                }
                                if (sampleRateCode < 3) {
                                    bitReader.skipBit();
                                }
                            }
                            if (streamType == 0 && blocksCode != 3) {
                                bitReader.skipBit();
                            }
                            // When blocksCode is 3 the skip always happens and no flag bit is
                            // read, because || stops early.
                            if (streamType == 2 && (blocksCode == 3 || bitReader.readBit())) {
                                bitReader.skipBits(6);
                            }
                            // Short-circuiting keeps the reads in order: the 6- and 8-bit fields
                            // are read only after a set flag, and both must equal 1 to select the
                            // JOC type.
                            if (bitReader.readBit() && bitReader.readBits(6) == 1 && bitReader.readBits(8) == 1) {
                                mimeType = "audio/eac3-joc";
                            } else {
                                mimeType = "audio/eac3";
                            }
                            // Each block holds 256 samples, so 6 blocks give 1536, the same count
                            // the AC-3 branch uses.
                            sampleCount = blocksPerFrame * 256;
                        } else {
                            // AC-3 syncframe
                            bitReader.skipBits(32);
                            int sampleRateCode = bitReader.readBits(2);
                            // Sample rate code 3 gives no MIME type here and a sample rate of -1
                            // further down.
                            mimeType = sampleRateCode == 3 ? null : "audio/ac3";
                            int frameSizeCode = bitReader.readBits(6);
                            // Two frame size codes share each bitrate entry, hence the halving;
                            // the table holds kbps, which are scaled to bits per second.
                            bitrate = Ac3Util.BITRATES_KBPS[frameSizeCode / 2] * 1000;
                            frameSize = Ac3Util.getSyncframeSize(sampleRateCode, frameSizeCode);
                            bitReader.skipBits(8);
                            int channelMode = bitReader.readBits(3);
                            // These optional 2-bit fields depend on the channel mode and sit
                            // between the mode and the LFE bit, so they must be skipped before LFE
                            // is read.
                            if ((channelMode & 1) != 0 && channelMode != 1) {
                                bitReader.skipBits(2);
                            }
                            if ((channelMode & 4) != 0) {
                                bitReader.skipBits(2);
                            }
                            if (channelMode == 2) {
                                bitReader.skipBits(2);
                            }
                            sampleRate = sampleRateCode < 3 ? Ac3Util.SAMPLE_RATES[sampleRateCode] : -1;
                            channelCount = Ac3Util.CHANNEL_COUNTS[channelMode] + (bitReader.readBit() ? 1 : 0);
                            sampleCount = 1536;
                        }
                        Format format = this.currentFormat;
                        // A bitrate change alone never triggers a new Format, so a stream with
                        // varying bitrate keeps the bitrate it was first reported with.
                        if (format == null || channelCount != format.channelCount || sampleRate != format.sampleRate || !CompareUtil.areEqual(mimeType, format.sampleMimeType)) {
                            FormatBuilder formatBuilder = new FormatBuilder();
                            formatBuilder.id = this.formatId;
                            formatBuilder.setSampleMimeType(mimeType);
                            formatBuilder.channelCount = channelCount;
                            formatBuilder.sampleRate = sampleRate;
                            formatBuilder.language = this.language;
                            formatBuilder.roleFlags = this.roleFlags;
                            formatBuilder.peakBitrate = bitrate;
                            // Only AC-3 records an average bitrate; E-AC-3 gets only the peak
                            // value.
                            if ("audio/ac3".equals(mimeType)) {
                                formatBuilder.averageBitrate = bitrate;
                            }
                            this.currentFormat = new Format(formatBuilder);
                            this.output.format(this.currentFormat);
                        }
                        this.frameSize = frameSize;
                        this.frameDurationUs = (sampleCount * 1000000L) / this.currentFormat.sampleRate;
                        this.headerBuffer.setPosition(0);
                        // The header bytes, already taken from input, are written first as the
                        // start of this frame's sample data.
                        this.output.sampleData(this.headerBuffer, HEADER_SIZE);
                        this.state = 2;
                    }
                    break;
                default:
                    // Copies body bytes straight from input to output until bytesRead reaches
                    // frameSize, so one frame may span many calls.
                    int frameBytes = Math.min(byteBuffer.limit - byteBuffer.position, this.frameSize - this.bytesRead);
                    this.output.sampleData(byteBuffer, frameBytes);
                    this.bytesRead += frameBytes;
                    if (this.bytesRead == this.frameSize) {
                        StateChecks.checkState(this.timeUs != -9223372036854775807L);
                        // Writes the frame as one sample of frameSize bytes with flag 1, then
                        // advances the clock so the next frame in the same packet gets its own
                        // time.
                        this.output.sampleMetadata(this.timeUs, 1, this.frameSize, 0, null);
                        this.timeUs += this.frameDurationUs;
                        // bytesRead is left as it is here; it is set to 2 again when the next sync
                        // is found.
                        this.state = 0;
                    }
                    break;
            }
        }
    }
}
