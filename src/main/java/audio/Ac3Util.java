/*
 * Maps AC-3 header codes to sample rates, block counts, channel counts and bitrates, and derives a
 * syncframe's byte size from its sample rate and frame size codes; every member is static.
 */
package audio;

/** Tables of the AC-3 and E-AC-3 syncframe header (ATSC A/52). */
public final class Ac3Util {
    /** By fscod. */
    public static final int[] SAMPLE_RATES = {48000, 44100, 32000};

    /** By fscod2, when fscod is 3. */
    public static final int[] REDUCED_SAMPLE_RATES = {24000, 22050, 16000};

    /** By numblkscod. */
    public static final int[] BLOCKS_PER_FRAME = {1, 2, 3, 6};

    /** Full-bandwidth channels by acmod. */
    public static final int[] CHANNEL_COUNTS = {2, 1, 2, 3, 3, 4, 4, 5};

    /** By frmsizecod / 2. */
    public static final int[] BITRATES_KBPS = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};

    /** 16-bit words per syncframe at 44.1 kHz, by frmsizecod / 2; odd codes add one word. */
    private static final int[] WORDS_44_1 = {69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393};

    private Ac3Util() { }

    /** The syncframe size in bytes, or -1 for a reserved code. */
    public static int getSyncframeSize(int sampleRateCode, int frameSizeCode) {
        // Only frame size codes 0 to 37 map to a bitrate, two codes to each entry.
        if (sampleRateCode > 2 || frameSizeCode >= 2 * BITRATES_KBPS.length) {
            return -1;
        }
        int bitrate = BITRATES_KBPS[frameSizeCode / 2];
        if (sampleRateCode == 1) {
            // For code 9 at 44.1 kHz, entry 4 gives 139 words, plus 1 for the odd code, so 280
            // bytes.
            return 2 * (WORDS_44_1[frameSizeCode / 2] + frameSizeCode % 2);
        }
        // 48 kHz has 2 words per kb/s, 32 kHz 3.
        return 2 * bitrate * (sampleRateCode == 0 ? 2 : 3);
    }
}
