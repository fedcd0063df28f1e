// Generates the short MPEG-TS streams the stand-in panel serves (live, movie, episode, timeshift):
// PAT and PMT with MPEG-2 CRC32, an ID3 timed-metadata stream (stream_type 0x15, one TIT2 tag per second,
// carrying the PCR) and optionally an AAC-LC ADTS track of silent frames. ExoPlayer's TsExtractor reads it;
// under Robolectric (no decoders) the ID3 stream is what keeps the player READY.
package stubservers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class MpegTs {
    private MpegTs() {
    }

    static final int PMT_PID = 0x1000, ID3_PID = 0x100, AUDIO_PID = 0x101;
    private static final int SAMPLE_RATE = 48000, FRAMES_PER_PES = 15;
    /** One raw AAC-LC frame of silence: SCE, global_gain 0, max_sfb 0, no tools, END. */
    private static final byte[] SILENT_FRAME = {0x00, 0x00, 0x00, 0x07};

    /**
     * A stream of {@code seconds} seconds whose ID3 titles read "{label} mm:ss". The clock starts at 1 s and
     * the last PCR is {@code seconds} later, so ExoPlayer knows the duration and can seek.
     */
    public static byte[] generate(String label, int seconds, boolean audio) {
        seconds = Math.max(1, seconds);
        Muxer m = new Muxer();
        long totalFrames = audio ? (long) Math.ceil(seconds * (double) SAMPLE_RATE / 1024) : 0;
        long frame = 0;
        for (int t = 0; t < seconds; t++) {
            m.section(0, pat());
            m.section(PMT_PID, pmt(audio));
            long clock = 90000L * (t + 1);
            m.pes(ID3_PID, pes(0xBD, true, clock + 9000, id3(label + " " + String.format("%02d:%02d", t / 60, t % 60))),
                    clock);
            // audio frames that start inside this second, 15 per PES
            while (frame < totalFrames && frame * 1024L < (long) (t + 1) * SAMPLE_RATE) {
                int n = (int) Math.min(FRAMES_PER_PES, totalFrames - frame);
                ByteArrayOutputStream es = new ByteArrayOutputStream();
                for (int i = 0; i < n; i++) {
                    es.write(adtsHeader(7 + SILENT_FRAME.length), 0, 7);
                    es.write(SILENT_FRAME, 0, SILENT_FRAME.length);
                }
                m.pes(AUDIO_PID, pes(0xC0, false, 99000 + frame * 1024L * 90000 / SAMPLE_RATE, es.toByteArray()), -1);
                frame += n;
            }
        }
        m.pcrOnly(ID3_PID, 90000L * (seconds + 1));
        return m.out.toByteArray();
    }

    private static byte[] pat() {
        return section(0x00, 0x0001, new byte[]{0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
    }

    private static byte[] pmt(boolean audio) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0xE0 | ID3_PID >> 8);
        b.write(ID3_PID);            // PCR_PID
        b.write(0xF0);
        b.write(0x00);               // program_info_length 0
        stream(b, 0x15, ID3_PID);    // ID3 timed metadata
        if (audio) stream(b, 0x0F, AUDIO_PID); // AAC with ADTS
        return section(0x02, 0x0001, b.toByteArray());
    }

    private static void stream(ByteArrayOutputStream b, int type, int pid) {
        b.write(type);
        b.write(0xE0 | pid >> 8);
        b.write(pid);
        b.write(0xF0);
        b.write(0x00);
    }

    /** A long-form PSI section (version 0, current, section 0 of 0) ending in its CRC32. */
    private static byte[] section(int tableId, int idExtension, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | length >> 8);
        s[2] = (byte) length;
        s[3] = (byte) (idExtension >> 8);
        s[4] = (byte) idExtension;
        s[5] = (byte) 0xC1;
        s[6] = 0;
        s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = crc32(s, 0, s.length - 4);
        s[s.length - 4] = (byte) (crc >>> 24);
        s[s.length - 3] = (byte) (crc >>> 16);
        s[s.length - 2] = (byte) (crc >>> 8);
        s[s.length - 1] = (byte) crc;
        return s;
    }

    /** CRC-32/MPEG-2: polynomial 0x04C11DB7, initial 0xFFFFFFFF, not reflected, no final xor. */
    static int crc32(byte[] data, int off, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    /** A PES packet with a PTS; the data_alignment_indicator is what Id3Reader waits for. */
    private static byte[] pes(int streamId, boolean aligned, long pts, byte[] payload) {
        int length = 3 + 5 + payload.length;
        byte[] p = new byte[6 + length];
        p[2] = 1;
        p[3] = (byte) streamId;
        p[4] = (byte) (length >> 8);
        p[5] = (byte) length;
        p[6] = (byte) (aligned ? 0x84 : 0x80);
        p[7] = (byte) 0x80;          // PTS only
        p[8] = 5;
        p[9] = (byte) (0x21 | (pts >> 29) & 0x0E);
        p[10] = (byte) (pts >> 22);
        p[11] = (byte) ((pts >> 14) & 0xFE | 1);
        p[12] = (byte) (pts >> 7);
        p[13] = (byte) ((pts << 1) & 0xFE | 1);
        System.arraycopy(payload, 0, p, 14, payload.length);
        return p;
    }

    /** An ID3v2.4 tag with one UTF-8 TIT2 frame. */
    private static byte[] id3(String title) {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        int frameSize = 1 + text.length;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write('I');
        b.write('D');
        b.write('3');
        b.write(4);
        b.write(0);
        b.write(0);
        synchsafe(b, 10 + frameSize);
        b.write('T');
        b.write('I');
        b.write('T');
        b.write('2');
        synchsafe(b, frameSize);
        b.write(0);
        b.write(0);
        b.write(3);                  // UTF-8
        b.write(text, 0, text.length);
        return b.toByteArray();
    }

    private static void synchsafe(ByteArrayOutputStream b, int v) {
        b.write(v >> 21 & 0x7F);
        b.write(v >> 14 & 0x7F);
        b.write(v >> 7 & 0x7F);
        b.write(v & 0x7F);
    }

    /** ADTS header, MPEG-4 AAC LC, 48 kHz, mono, no CRC. */
    private static byte[] adtsHeader(int frameLength) {
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | 3 << 2), (byte) (1 << 6 | frameLength >> 11 & 3),
                (byte) (frameLength >> 3), (byte) ((frameLength & 7) << 5 | 0x1F), (byte) 0xFC};
    }

    /** Cuts sections and PES packets into 188-byte transport packets with per-PID continuity counters. */
    private static final class Muxer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int[] cc = new int[0x2000];

        void section(int pid, byte[] section) {
            byte[] pkt = header(pid, true, 1);
            pkt[4] = 0;              // pointer_field
            System.arraycopy(section, 0, pkt, 5, section.length);
            for (int i = 5 + section.length; i < 188; i++) pkt[i] = (byte) 0xFF;
            out.write(pkt, 0, 188);
        }

        /** pcr &lt; 0: none. The PCR, when given, rides in the first packet's adaptation field. */
        void pes(int pid, byte[] pes, long pcr) {
            int off = 0;
            boolean first = true;
            while (off < pes.length) {
                int minAf = first && pcr >= 0 ? 8 : 0;
                int payload = Math.min(pes.length - off, 184 - minAf);
                int af = 184 - payload;
                byte[] pkt = header(pid, first, af == 0 ? 1 : 3);
                if (af > 0) adaptation(pkt, af, first && pcr >= 0 ? pcr : -1, first);
                System.arraycopy(pes, off, pkt, 4 + af, payload);
                out.write(pkt, 0, 188);
                off += payload;
                first = false;
            }
        }

        void pcrOnly(int pid, long pcr) {
            byte[] pkt = new byte[188];
            pkt[0] = 0x47;
            pkt[1] = (byte) (pid >> 8 & 0x1F);
            pkt[2] = (byte) pid;
            pkt[3] = (byte) (0x20 | cc[pid] & 0x0F); // adaptation only: the counter does not advance
            adaptation(pkt, 184, pcr, false);
            out.write(pkt, 0, 188);
        }

        private byte[] header(int pid, boolean unitStart, int afc) {
            byte[] pkt = new byte[188];
            pkt[0] = 0x47;
            pkt[1] = (byte) ((unitStart ? 0x40 : 0) | pid >> 8 & 0x1F);
            pkt[2] = (byte) pid;
            pkt[3] = (byte) (afc << 4 | cc[pid]);
            cc[pid] = (cc[pid] + 1) & 0x0F;
            return pkt;
        }

        /** Fills pkt[4 .. 4+size) with an adaptation field of {@code size} bytes in all. */
        private static void adaptation(byte[] pkt, int size, long pcr, boolean randomAccess) {
            pkt[4] = (byte) (size - 1);
            if (size == 1) return;
            pkt[5] = (byte) ((pcr >= 0 ? 0x10 : 0) | (randomAccess ? 0x40 : 0));
            int i = 6;
            if (pcr >= 0) {
                pkt[i++] = (byte) (pcr >> 25);
                pkt[i++] = (byte) (pcr >> 17);
                pkt[i++] = (byte) (pcr >> 9);
                pkt[i++] = (byte) (pcr >> 1);
                pkt[i++] = (byte) ((pcr & 1) << 7 | 0x7E);
                pkt[i++] = 0;
            }
            while (i < 4 + size) pkt[i++] = (byte) 0xFF;
        }
    }
}
