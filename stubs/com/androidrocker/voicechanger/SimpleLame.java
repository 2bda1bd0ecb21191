// Stand-in for another maker's native LAME wrapper, which is served nowhere: the same static calls,
// handed to jump3r's pure-Java LAME encoder. One encoder at a time, as with the native library.
package com.androidrocker.voicechanger;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class SimpleLame {

    private static LameEncoder encoder;
    private static int channels;

    public static synchronized void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
        close();
        channels = outChannels;
        encoder = new LameEncoder(new AudioFormat(inSampleRate, 16, outChannels, true, false), outBitrate,
                outChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples from left (and right, for two channels) into mp3buf; returns the bytes
     * written there, or -1 when there is no encoder or the buffer is too small.
     */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, j = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? left[i] : right[i];
                pcm[j++] = (byte) s;
                pcm[j++] = (byte) (s >> 8);
            }
        }
        int written = 0;
        int chunk = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        try {
            for (int off = 0; off < pcm.length; off += chunk) {
                int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), out);
                System.arraycopy(out, 0, mp3buf, written, n);
                written += n;
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return written;
    }

    /** Writes the last frames into mp3buf and returns their size. */
    public static synchronized int flush(byte[] mp3buf) {
        if (encoder == null) {
            return 0;
        }
        return encoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
