/*
 * Demultiplexes an MPEG program stream into audio and video tracks. When the input length is
 * known, read first runs a duration scan. It asks the caller to jump to the last 20000 bytes to
 * find the final SCR, then back to the start to find the first, and builds a seek map from the
 * two. After that, each read call handles one unit: a pack header, a header with a length field, a
 * single skipped byte, or one PES packet whose PTS is decoded and whose payload goes to a
 * per-stream reader. Readers are created only while the initial track search lasts, and seek
 * resets them.
 */
package media.extractor;

import android.util.SparseArray;

import java.util.List;

import util.StateChecks;

public final class PsExtractor implements MediaExtractor {
    /**
     * Shared by every payload reader created here, so all streams map onto one timeline.
     */
    public final TimestampAdjuster timestampAdjuster = new TimestampAdjuster();
    /**
     * Scratch space for start codes, header fields and whole PES packets; it is resized for each
     * packet and restored afterwards.
     */
    public final ByteBuffer packetBuffer = new ByteBuffer(4096);
    /**
     * Keyed by the stream id, the low byte of the start code.
     */
    public final SparseArray<PesPayloadReader> payloadReaders = new SparseArray<>();
    public final PsScanner psScanner = new PsScanner();
    /**
     * Set once the track search window has passed; from then on no new readers are created.
     */
    public boolean searchDone;
    public boolean hasAudio;
    public boolean hasVideo;
    /**
     * Input position of the most recently found new stream; once both audio and video are found,
     * the search ends 8192 bytes past it.
     */
    public long streamStartPosition;
    /**
     * Set only when a duration was found; when null, seek has no seek target to set.
     */
    public SeekMap timestampSeeker;
    public boolean outputsStarted;
    public ExtractorOutput output;

    @Override
    public boolean sniff(ExtractorInput extractorInput) {
        byte[] header = new byte[14];
        extractorInput.peekFully(header, 0, 14, false);
        // The first four bytes, read big-endian, must equal 442, and fixed bit patterns must
        // appear in bytes 4, 6, 8, 9 and 12.
        if (442 != ((header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | header[3] & 255)) return false;
        if ((header[4] & 196) != 68) return false;
        if ((header[6] & 4) != 4) return false;
        if ((header[8] & 4) != 4) return false;
        if ((header[9] & 1) != 1) return false;
        if ((header[12] & 3) != 3) return false;
        ((DefaultExtractorInput)extractorInput).advancePeekPosition(header[13] & 7, false);
        extractorInput.peekFully(header, 0, 3, false);
        return 1 == ((header[0] & 255) << 16 | (header[1] & 255) << 8 | header[2] & 255);
    }

    @Override
    public void setExtractorOutput(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
    }

    @Override
    public void seek(long position, long timeUs) {
        TimestampAdjuster adjuster = this.timestampAdjuster;
        // The adjuster is reset to the seek time if it has no offset yet, or if it has a first
        // sample time that is neither 0 nor already timeUs; otherwise its mapping is kept.
        if (adjuster.getTimestampOffsetUs() != -9223372036854775807L) {
            long firstSampleTimestampUs = adjuster.getFirstSampleTimestampUs();
            if (firstSampleTimestampUs != -9223372036854775807L && firstSampleTimestampUs != 0L && firstSampleTimestampUs != timeUs) {
                adjuster.reset(timeUs);
            }
        } else {
            adjuster.reset(timeUs);
        }
        if (this.timestampSeeker != null) {
            this.timestampSeeker.setSeekTarget(timeUs);
        }
        // Clearing seenFirstDts lets each stream feed its first DTS again after the jump, and the
        // reader reset drops any partial frame.
        for (int index = 0; index < this.payloadReaders.size(); ++index) {
            PesPayloadReader pesPayloadReader = this.payloadReaders.valueAt(index);
            pesPayloadReader.seenFirstDts = false;
            pesPayloadReader.reader.reset();
        }
    }

    @Override
    public int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws ParserException {
        StateChecks.checkNotNull(this.output);
        long inputLength = extractorInput.getLength();
        long seekPosition = 0L;
        long scrValue = -9223372036854775807L;
        // Duration scanning runs only for inputs of known length, until finishReadDuration has
        // been called.
        if (inputLength != -1L) {
            PsScanner scanner = this.psScanner;
            if (!scanner.durationReadFinished) {
                if (scanner.lastScrRead) {
                    // No SCR near the end means no duration, and the first-SCR scan is skipped:
                    // demuxing starts over from the start.
                    if (scanner.lastScr == -9223372036854775807L) {
                        scanner.finishReadDuration(extractorInput);
                        positionHolder.position = 0L;
                        return 1;
                    }
                    // Third visit: both SCRs are known. The first SCR sets the adjuster's base,
                    // and the last is converted against it to give the duration.
                    if (scanner.firstScrRead) {
                        long firstScr = scanner.firstScr;
                        if (firstScr != -9223372036854775807L) {
                            TimestampAdjuster adjuster = scanner.timestampAdjuster;
                            long firstTimeUs = adjuster.adjustTsTimestamp(firstScr);
                            scanner.durationUs = adjuster.convertTimestamp(scanner.lastScr) - firstTimeUs;
                        }
                        scanner.finishReadDuration(extractorInput);
                        return 0;
                    }
                    // Second stage: until the input is at position 0, seekPosition stays 0, and
                    // the code below asks for a jump there.
                    int bytesToSearch = (int) Math.min(20000L, extractorInput.getLength());
                    if (extractorInput.getPosition() == 0L) {
                        scanner.buffer.reset(bytesToSearch);
                        extractorInput.resetPeekPosition();
                        extractorInput.peekFully(scanner.buffer.data, 0, bytesToSearch, false);
                        ByteBuffer buffer = scanner.buffer;
                        int searchLimit = buffer.limit;
                        // first pack header from the start of the stream
                        for (int searchPosition = buffer.position; searchPosition < searchLimit - 3; searchPosition++) {
                            if (PsScanner.peekInt(buffer.data, searchPosition) == 442) {
                                buffer.setPosition(searchPosition + 4);
                                long scr = PsScanner.readScrValue(buffer);
                                if (scr != -9223372036854775807L) {
                                    scrValue = scr;
                                    break;
                                }
                            }
                        }
                        scanner.firstScr = scrValue;
                        scanner.firstScrRead = true;
                        return 0;
                    }
                } else {
                    // First stage: the last min(20000, length) bytes are searched, so a
                    // 1000000-byte input jumps to 980000 and a 5000-byte input to 0.
                    long length = extractorInput.getLength();
                    int bytesToSearch = (int) Math.min(20000L, length);
                    seekPosition = length - bytesToSearch;
                    if (extractorInput.getPosition() == seekPosition) {
                        scanner.buffer.reset(bytesToSearch);
                        extractorInput.resetPeekPosition();
                        extractorInput.peekFully(scanner.buffer.data, 0, bytesToSearch, false);
                        ByteBuffer buffer = scanner.buffer;
                        int searchStart = buffer.position;
                        // last pack header from the end of the stream
                        for (int searchPosition = buffer.limit - 4; searchPosition >= searchStart; searchPosition--) {
                            if (PsScanner.peekInt(buffer.data, searchPosition) == 442) {
                                buffer.setPosition(searchPosition + 4);
                                long scr = PsScanner.readScrValue(buffer);
                                if (scr != -9223372036854775807L) {
                                    scrValue = scr;
                                    break;
                                }
                            }
                        }
                        // The result is stored even when no SCR was found, leaving the sentinel
                        // for the next call to detect.
                        scanner.lastScr = scrValue;
                        scanner.lastScrRead = true;
                        return 0;
                    }
                }
                // Returning 1 with positionHolder set asks the caller to move the input there and
                // call read again.
                positionHolder.position = seekPosition;
                return 1;
            }
        }
        // Runs once, after the duration scan or straight away when the length is unknown; without
        // a duration the output gets an unseekable map.
        if (!this.outputsStarted) {
            this.outputsStarted = true;
            PsScanner scanner = this.psScanner;
            long durationUs = scanner.durationUs;
            if (durationUs != -9223372036854775807L) {
                SeekMap seekMap = new SeekMap(scanner.timestampAdjuster, durationUs, inputLength);
                this.timestampSeeker = seekMap;
                this.output.setSeekMap(seekMap.map);
            } else {
                this.output.setSeekMap(new UnseekableMap(durationUs, 0L));
            }
        }
        Seeker seeker = this.timestampSeeker;
        // While a seek is pending, the seeker handles read instead of packet parsing.
        if (seeker != null && seeker.isSeeking()) {
            return seeker.handlePendingSeek(extractorInput, positionHolder);
        }
        extractorInput.resetPeekPosition();
        long bytesLeft;
        if (inputLength != -1L) {
            bytesLeft = inputLength - extractorInput.getPeekPosition();
        } else {
            bytesLeft = -1L;
        }
        // Fewer than 4 bytes left cannot hold a start code, so reading ends.
        if (bytesLeft != -1L && bytesLeft < 4L) {
            return -1;
        }
        // With end of input allowed, a false result is treated as the end of the stream.
        if (!extractorInput.peekFully(this.packetBuffer.data, 0, 4, true)) {
            return -1;
        }
        this.packetBuffer.setPosition(0);
        int startCode = this.packetBuffer.readInt();
        // Start code 441 ends extraction.
        if (startCode == 441) {
            return -1;
        }
        // The 4-byte start code has already been peeked, so data[9] is stream byte 13. Its low 3
        // bits give the stuffing length, and 14 plus that many bytes are skipped; a value of 2
        // skips 16 bytes.
        if (startCode == 442) {
            extractorInput.peekFully(this.packetBuffer.data, 0, 10, false);
            this.packetBuffer.setPosition(9);
            ((DefaultExtractorInput)extractorInput).skipFully((this.packetBuffer.readUnsignedByte() & 7) + 14);
            return 0;
        }
        // The 16-bit length follows the start code, and the skip adds 6 for the start code and the
        // length field themselves.
        if (startCode == 443) {
            extractorInput.peekFully(this.packetBuffer.data, 0, 2, false);
            this.packetBuffer.setPosition(0);
            ((DefaultExtractorInput)extractorInput).skipFully(this.packetBuffer.readUnsignedShort() + 6);
            return 0;
        }
        // Not a start code prefix: one byte is dropped and the next call tries again,
        // resynchronising byte by byte.
        if ((startCode >> 8) != 1) {
            ((DefaultExtractorInput)extractorInput).skipFully(1);
            return 0;
        }
        int streamId = startCode & 255;
        PesPayloadReader pesPayloadReader = this.payloadReaders.get(streamId);
        if (!this.searchDone) {
            if (pesPayloadReader == null) {
                ElementaryStreamReader elementaryStreamReader = null;
                // Id 189 is read as AC-3, ids 192 to 223 as MPEG audio and ids 224 to 239 as MPEG
                // video; other ids get no reader, and their packets are skipped.
                if (streamId == 189) {
                    elementaryStreamReader = new Ac3Reader(null, 0);
                    this.hasAudio = true;
                    this.streamStartPosition = extractorInput.getPosition();
                } else if ((streamId & 224) == 192) {
                    elementaryStreamReader = new MpegAudioReader(null, 0);
                    this.hasAudio = true;
                    this.streamStartPosition = extractorInput.getPosition();
                } else if ((streamId & 240) == 224) {
                    elementaryStreamReader = new MpegVideoReader(null);
                    this.hasVideo = true;
                    this.streamStartPosition = extractorInput.getPosition();
                }
                if (elementaryStreamReader != null) {
                    TrackIdGenerator trackIdGenerator = new TrackIdGenerator(Integer.MIN_VALUE, streamId, 256);
                    elementaryStreamReader.init(this.output, trackIdGenerator);
                    pesPayloadReader = new PesPayloadReader(elementaryStreamReader, this.timestampAdjuster);
                    this.payloadReaders.put(streamId, pesPayloadReader);
                }
            }
            // With both audio and video found, the window closes 8192 bytes past the latest new
            // stream; otherwise it runs to 1048576 bytes from the start.
            long maxSearchPosition = this.hasAudio && this.hasVideo ? this.streamStartPosition + 8192L : 0x100000L;
            if (extractorInput.getPosition() > maxSearchPosition) {
                this.searchDone = true;
                this.output.endTracks();
            }
        }
        extractorInput.peekFully(this.packetBuffer.data, 0, 2, false);
        this.packetBuffer.setPosition(0);
        // The PES length field plus 6, for the start code and the length itself, gives the whole
        // packet size.
        int packetLength = this.packetBuffer.readUnsignedShort() + 6;
        if (pesPayloadReader == null) {
            ((DefaultExtractorInput)extractorInput).skipFully(packetLength);
            return 0;
        }
        // Reads the whole packet, then starts parsing after its 6-byte start code and length.
        this.packetBuffer.reset(packetLength);
        ((DefaultExtractorInput)extractorInput).readFully(this.packetBuffer.data, 0, packetLength, false);
        this.packetBuffer.setPosition(6);
        ByteBuffer byteBuffer = this.packetBuffer;
        // The first three header bytes hold the PTS and DTS flags and the length of the extended
        // header.
        byteBuffer.readBytes(pesPayloadReader.headerBits.data, 0, 3);
        pesPayloadReader.headerBits.setPosition(0);
        pesPayloadReader.headerBits.skipBits(8);
        pesPayloadReader.hasPts = pesPayloadReader.headerBits.readBit();
        pesPayloadReader.hasDts = pesPayloadReader.headerBits.readBit();
        pesPayloadReader.headerBits.skipBits(6);
        int extendedHeaderLength = pesPayloadReader.headerBits.readBits(8);
        // Copies no more than fits in headerBits and remains in the packet. The rest of the
        // extended header is skipped, clamped to the packet end so that a bad length cannot run
        // past it.
        int headerBytesToRead = Math.min(extendedHeaderLength, pesPayloadReader.headerBits.data.length);
        headerBytesToRead = Math.min(headerBytesToRead, Math.max(0, byteBuffer.limit - byteBuffer.position));
        byteBuffer.readBytes(pesPayloadReader.headerBits.data, 0, headerBytesToRead);
        byteBuffer.setPosition((int) Math.min((long) byteBuffer.position + (extendedHeaderLength - headerBytesToRead), (long) byteBuffer.limit));
        pesPayloadReader.headerBits.setPosition(0);
        long timeUs = 0L;
        // Timestamps are 33 bits split 3, 15 and 15 with marker bits between; the top part is
        // shifted by 30 and the middle by 15 to rebuild the value.
        if (pesPayloadReader.hasPts) {
            pesPayloadReader.headerBits.skipBits(4);
            long ptsHigh = pesPayloadReader.headerBits.readBits(3);
            pesPayloadReader.headerBits.skipBits(1);
            int ptsMiddle = pesPayloadReader.headerBits.readBits(15) << 15;
            pesPayloadReader.headerBits.skipBits(1);
            long ptsLow = pesPayloadReader.headerBits.readBits(15);
            pesPayloadReader.headerBits.skipBits(1);
            // Only the first DTS per stream after creation or a seek goes to the shared adjuster,
            // ahead of this packet's PTS; the value it returns is not used.
            if (!pesPayloadReader.seenFirstDts && pesPayloadReader.hasDts) {
                pesPayloadReader.headerBits.skipBits(4);
                long dtsHigh = (long) pesPayloadReader.headerBits.readBits(3) << 30;
                pesPayloadReader.headerBits.skipBits(1);
                int dtsMiddle = pesPayloadReader.headerBits.readBits(15) << 15;
                pesPayloadReader.headerBits.skipBits(1);
                long dtsLow = pesPayloadReader.headerBits.readBits(15);
                pesPayloadReader.headerBits.skipBits(1);
                pesPayloadReader.timestampAdjuster.adjustTsTimestamp(dtsHigh | dtsMiddle | dtsLow);
                pesPayloadReader.seenFirstDts = true;
            }
            // A packet without a PTS passes time 0 to the reader.
            timeUs = pesPayloadReader.timestampAdjuster.adjustTsTimestamp(ptsHigh << 30 | ptsMiddle | ptsLow);
        }
        // Each packet gets one start, consume and finish cycle, with flag value 4 every time.
        pesPayloadReader.reader.packetStarted(timeUs, 4);
        pesPayloadReader.reader.consume(byteBuffer);
        pesPayloadReader.reader.packetFinished();
        // Restores the limit to the full array after reset(packetLength) bounded it to this
        // packet.
        this.packetBuffer.setLimit(this.packetBuffer.data.length);
        return 0;
    }

    @Override
    public List getStreamTypes() {
        return ArrayConstantList.EMPTY;
    }
}
