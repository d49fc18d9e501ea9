/*
 * Reads the duration, bit rate and sample rate of an MP3 file from its frame headers. getMetaData
 * skips a leading ID3v2 tag and scans 4 KB chunks for the first valid layer III header. readFrame
 * decodes that header into bit rate and sample rate. It then takes the duration from a Xing/Info
 * frame count when one is present, or else from the file's remaining bytes at the constant bit
 * rate. A missing file, an I/O error or no valid frame leaves duration at 0.
 */
package fm.player.mediaplayer.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads what the app needs of a downloaded MP3 file from its frame headers: the duration.
 */
public class Mp3Reader {

    /**
     * duration is in milliseconds, 0 when the file can't be read as MP3.
     */
    public static class MetaData {
        public int duration;
        /**
         * Bits per second of the first valid frame; 0 when no frame was found.
         */
        public int bitrate;
        public int sampleRate;
    }

    /**
     * Values are in kbit/s, indexed by the header's 4-bit bitrate index; indexes 0 and 15 are
     * rejected before lookup.
     */
    private static final int[][] BITRATES = {
            // MPEG-1 layer III
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            // MPEG-2 and 2.5 layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * Rows are MPEG-1, MPEG-2 and MPEG-2.5, each indexed by the header's 2-bit sample rate index;
     * index 3 is rejected.
     */
    private static final int[][] SAMPLE_RATES = {
            {44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private Mp3Reader() {
    }

    /**
     * Skips an ID3v2 tag, finds the first frame, and takes the frame count from a Xing/Info header
     * when there is one (variable bit rate), else divides the audio bytes by the constant bit rate.
     */
    public static MetaData getMetaData(String path) {
        MetaData data = new MetaData();
        // A null path, a missing file or a directory returns the empty MetaData without opening
        // anything.
        if (path == null || !new File(path).isFile()) {
            return data;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long length = file.length();
            long offset = 0;
            byte[] id3 = new byte[10];
            // The tag size uses 7 bits per byte, so size bytes 0,0,2,1 give (2<<7)|1 = 257;
            // scanning then starts at 10 + 257 = 267.
            if (file.read(id3) == 10 && id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
                offset = 10 + (((id3[6] & 0x7f) << 21) | ((id3[7] & 0x7f) << 14) | ((id3[8] & 0x7f) << 7) | (id3[9] & 0x7f));
            }
            byte[] buffer = new byte[4096];
            while (offset + 4 < length) {
                file.seek(offset);
                int read = file.read(buffer);
                // Tests every byte position as a possible header start, stopping where fewer than
                // four bytes remain in the buffer.
                for (int i = 0; i + 4 <= read; i++) {
                    int header = ((buffer[i] & 0xff) << 24) | ((buffer[i + 1] & 0xff) << 16) | ((buffer[i + 2] & 0xff) << 8) | (buffer[i + 3] & 0xff);
                    if (readFrame(file, offset + i, header, length, data)) {
                        return data;
                    }
                }
                // Stepping by read - 3 makes each chunk overlap the last by three bytes, so a
                // header split across chunks is still seen; the max keeps progress when read is
                // small or -1.
                offset += Math.max(1, read - 3);
            }
        } catch (IOException e) {
            data.duration = 0;
        }
        return data;
    }

    private static boolean readFrame(RandomAccessFile file, long position, int header, long length, MetaData data) throws IOException {
        // The top 11 bits must all be set; this is the frame sync.
        if ((header & 0xffe00000) != 0xffe00000) {
            return false;
        }
        int version = (header >> 19) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
        int layer = (header >> 17) & 3; // 1: layer III
        int bitrateIndex = (header >> 12) & 15;
        int sampleRateIndex = (header >> 10) & 3;
        // Rejects the reserved version, any layer other than III, free-format or invalid bit rates
        // and the reserved sample rate, so a random match in audio data is usually skipped.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return false;
        }
        boolean mpeg1 = version == 3;
        data.bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
        data.sampleRate = SAMPLE_RATES[mpeg1 ? 0 : (version == 2 ? 1 : 2)][sampleRateIndex];
        int samplesPerFrame = mpeg1 ? 1152 : 576;
        boolean mono = ((header >> 6) & 3) == 3;
        // Side information follows the 4-byte header, and its size depends on MPEG version and
        // mono; the Xing/Info tag, if any, starts right after it.
        int sideInfo = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);

        byte[] xing = new byte[12];
        file.seek(position + 4 + sideInfo);
        if (file.read(xing) == 12) {
            String tag = new String(xing, 0, 4, "ISO-8859-1");
            // Bit 0 of the flags word says the frame count follows; an "Info" tag on a
            // constant-rate file is read the same way.
            if (("Xing".equals(tag) || "Info".equals(tag)) && (xing[7] & 1) != 0) {
                long frames = ((xing[8] & 0xffL) << 24) | ((xing[9] & 0xff) << 16) | ((xing[10] & 0xff) << 8) | (xing[11] & 0xff);
                // Each frame holds samplesPerFrame samples, so 10000 MPEG-1 frames at 44100 Hz
                // give 10000 * 1152 * 1000 / 44100 = 261224 ms.
                data.duration = (int) (frames * samplesPerFrame * 1000L / data.sampleRate);
                return true;
            }
        }
        // Without a frame count, all bytes from this frame to the end are taken as audio: 5000000
        // bytes at 128000 bit/s give 5000000 * 8 * 1000 / 128000 = 312500 ms.
        data.duration = (int) ((length - position) * 8L * 1000L / data.bitrate);
        return true;
    }
}
