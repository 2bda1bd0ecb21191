// Stand-in for another maker's voice-effect engine, which can't be had here: the same calls, doing
// the work in plain Java. The input (16-bit WAV, or MP3 decoded by jump3r to a wave file in the
// cache) is read as mono; each effect index is a short list of DSP steps (resampling, echo, reverb,
// chorus, tremolo, vibrato, ring modulation, filters, clipping). Messages reach the listener on the
// main thread: 0 save progress (arg1 percent), 1 saved, 2 save failed, 3 save cancelled, 4 playback
// ended, 100 playback failed.
package com.androidrocker.voicechanger;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.sciss.jump3r.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import unnamed.FileUtils;

public class ResultActivity {

    /** Steps of each effect, in the order of R.array.effects; index 0, normal, has none. */
    private static final String[] EFFECTS = {
            "", "ring 60;echo 12 0.5", "speed 1.8", "speed 1.35;highpass 200", "speed 0.85;tremolo 5 0.3",
            "speed 1.2;ring 300", "chorus 25", "speed 2.2;tremolo 40 0.6", "vibrato 3 4;speed 1.1",
            "tremolo 9 0.8", "speed 0.75;vibrato 1 8", "echo 350 0.5", "reverb 0.6",
            "highpass 300;lowpass 3400;clip 2", "lowpass 400;vibrato 2 3", "vibrato 6 6",
            "speed 1.6;highpass 600", "speed 0.6;reverb 0.5", "speed 0.7;clip 3",
            "speed 0.8;ring 40;echo 15 0.6", "speed 1.5;ring 80;echo 8 0.4", "ring 150;chorus 15",
            "speed 0.55", "tremolo 25 0.9", "speed 0.7;ring 100", "clip 8;lowpass 2500",
            "chorus 20;chorus 35", "speed 1.25", "speed 1.6;reverb 0.2", "speed 0.45;lowpass 1500",
            "speed 0.6;clip 4;reverb 0.4"};

    private static final int CHUNK = 4096;

    private final Handler handler;
    private final String tempPath;
    private final String inputPath;
    private final Object decodeLock = new Object();
    private float[] samples;
    private int sampleRate;
    private Job saveJob;
    private Job playJob;

    public interface OnHandlerMessageListener {

        void handleMessage(Message msg);
    }

    /** A save or a playback; cancelled ones send nothing more. */
    private static class Job {
        volatile boolean cancelled;
        volatile AudioTrack track;
    }

    private ResultActivity(final OnHandlerMessageListener listener, String tempPath, String inputPath) {
        this.tempPath = tempPath;
        this.inputPath = inputPath;
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!(msg.obj instanceof Job) || !((Job) msg.obj).cancelled) {
                    listener.handleMessage(msg);
                }
                return true;
            }
        });
    }

    public static ResultActivity init(Context context, OnHandlerMessageListener listener, String tempPath, String inputPath) {
        return new ResultActivity(listener, tempPath, inputPath);
    }

    public Handler getHandlerEffectProcess() {
        return handler;
    }

    private void send(int what, int arg1, Job job) {
        handler.obtainMessage(what, arg1, 0, job).sendToTarget();
    }

    public void saveAudio(final int index) {
        cancel(saveJob);
        final Job job = saveJob = new Job();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(process(index), job);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(2, 0, job);
                }
            }
        }, "effect-save").start();
    }

    private void save(float[] out, Job job) throws IOException {
        short[] pcm = toPcm(out);
        byte[] mp3 = new byte[7200 + CHUNK * 2];
        SimpleLame.init(sampleRate, 1, sampleRate, 128);
        try (FileOutputStream os = new FileOutputStream(tempPath)) {
            for (int off = 0; off < pcm.length && !job.cancelled; off += CHUNK) {
                int n = Math.min(CHUNK, pcm.length - off);
                short[] part = new short[n];
                System.arraycopy(pcm, off, part, 0, n);
                int encoded = SimpleLame.encode(part, part, n, mp3);
                if (encoded < 0) {
                    throw new IOException("MP3 encoding failed");
                }
                os.write(mp3, 0, encoded);
                send(0, (int) (100L * (off + n) / pcm.length), job);
            }
            os.write(mp3, 0, SimpleLame.flush(mp3));
        } finally {
            SimpleLame.close();
        }
        if (job.cancelled) {
            new File(tempPath).delete();
        } else {
            send(1, 0, job);
        }
    }

    /** Stops a running save: no what=1 follows; what=3 tells the screen to clean up. */
    public void cancelDecoding() {
        cancel(saveJob);
        send(3, 0, null);
    }

    public void playAudio(final int index) {
        cancel(playJob);
        final Job job = playJob = new Job();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    play(toWaveBytes(process(index)), job);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(100, 0, job);
                }
            }
        }, "effect-play").start();
    }

    private void play(byte[] pcm, Job job) {
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK * 2), AudioTrack.MODE_STREAM);
        job.track = track;
        try {
            track.play();
            for (int off = 0; off < pcm.length && !job.cancelled; off += CHUNK * 2) {
                if (track.write(pcm, off, Math.min(CHUNK * 2, pcm.length - off)) < 0) {
                    throw new IllegalStateException("AudioTrack write failed");
                }
            }
            if (!job.cancelled) {
                track.stop();
            }
        } finally {
            track.release();
        }
        send(4, 0, job);
    }

    private static void cancel(Job job) {
        if (job != null) {
            job.cancelled = true;
            AudioTrack track = job.track;
            if (track != null) {
                try {
                    track.pause();
                    track.flush();
                } catch (IllegalStateException e) {
                    // already released
                }
            }
        }
    }

    public void setStateStart() {
    }

    /** Stops playback; the screen gets what=4 to reset the playing row. */
    public void setStateStop() {
        cancel(playJob);
        send(4, 0, null);
    }

    public void close() {
        cancel(playJob);
        cancel(saveJob);
    }

    private float[] decodedInput() throws IOException {
        synchronized (decodeLock) {
            if (samples != null) {
                return samples;
            }
            if (inputPath.toLowerCase().endsWith(".wav")) {
                readWave(new File(inputPath));
            } else {
                File wave = new File(FileUtils.getWavePath(inputPath));
                int result = new Main().run(new String[]{"--quiet", "--decode", inputPath, wave.getPath()});
                if (result != 0 || !wave.isFile()) {
                    throw new IOException("Cannot decode " + inputPath);
                }
                readWave(wave);
            }
            if (samples.length == 0) {
                samples = null;
                throw new IOException("No sound in " + inputPath);
            }
            return samples;
        }
    }

    /** Reads a 16-bit PCM wave, mixing its channels to mono. */
    private void readWave(File file) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (data.remaining() < 12 || data.getInt(0) != 0x46464952 || data.getInt(8) != 0x45564157) {
            throw new IOException("Not a wave file: " + file);
        }
        int channels = 0;
        data.position(12);
        while (data.remaining() >= 8) {
            int id = data.getInt();
            int size = data.getInt();
            int start = data.position();
            if (id == 0x20746d66) { // "fmt "
                channels = data.getShort(start + 2);
                sampleRate = data.getInt(start + 4);
                if (data.getShort(start) != 1 || data.getShort(start + 14) != 16) {
                    throw new IOException("Only 16-bit PCM waves are supported: " + file);
                }
            } else if (id == 0x61746164 && channels > 0) { // "data"
                int bytes = size <= 0 || size > data.remaining() ? data.remaining() : size;
                float[] mono = new float[bytes / 2 / channels];
                for (int i = 0; i < mono.length; i++) {
                    for (int c = 0; c < channels; c++) {
                        mono[i] += data.getShort(start + (i * channels + c) * 2) / 32768f / channels;
                    }
                }
                samples = mono;
                return;
            }
            data.position(Math.min(data.limit(), start + size + (size & 1)));
        }
        throw new IOException("No sound data in " + file);
    }

    /** 16-bit little-endian PCM, as AudioTrack takes it. */
    private static byte[] toWaveBytes(float[] sound) {
        ByteBuffer out = ByteBuffer.allocate(sound.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : toPcm(sound)) {
            out.putShort(s);
        }
        return out.array();
    }

    private static short[] toPcm(float[] sound) {
        short[] pcm = new short[sound.length];
        for (int i = 0; i < sound.length; i++) {
            pcm[i] = (short) Math.round(Math.max(-1f, Math.min(1f, sound[i])) * 32767);
        }
        return pcm;
    }

    /** The decoded input with effect index's steps applied. */
    float[] process(int index) throws IOException {
        float[] x = decodedInput().clone();
        for (String step : EFFECTS[index].split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] p = step.split(" ");
            float a = Float.parseFloat(p[1]);
            float b = p.length > 2 ? Float.parseFloat(p[2]) : 0f;
            switch (p[0]) {
                case "speed": x = speed(x, a); break;
                case "ring": x = ring(x, a); break;
                case "echo": x = echo(x, a, b); break;
                case "reverb": x = reverb(x, a); break;
                case "chorus": x = chorus(x, a); break;
                case "tremolo": x = tremolo(x, a, b); break;
                case "vibrato": x = vibrato(x, a, b); break;
                case "lowpass": x = lowpass(x, a); break;
                case "highpass": x = highpass(x, a); break;
                case "clip": x = clip(x, a); break;
                default: throw new IllegalArgumentException(step);
            }
        }
        return x;
    }

    private float phase(int i, float hz) {
        return (float) Math.sin(2 * Math.PI * hz * i / sampleRate);
    }

    private int samplesOf(float ms) {
        return Math.max(1, (int) (ms * sampleRate / 1000));
    }

    /** Plays faster (factor above 1, higher and shorter) or slower by linear resampling. */
    private static float[] speed(float[] x, float factor) {
        float[] y = new float[(int) (x.length / factor)];
        for (int i = 0; i < y.length; i++) {
            float pos = i * factor;
            int j = (int) pos;
            float next = j + 1 < x.length ? x[j + 1] : x[j];
            y[i] = x[j] + (next - x[j]) * (pos - j);
        }
        return y;
    }

    private float[] ring(float[] x, float hz) {
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = x[i] * phase(i, hz);
        }
        return y;
    }

    private float[] echo(float[] x, float ms, float gain) {
        int d = samplesOf(ms);
        float[] y = x.clone();
        for (int i = d; i < y.length; i++) {
            y[i] = (y[i] + gain * y[i - d]) / (1 + gain);
        }
        return y;
    }

    private float[] reverb(float[] x, float mix) {
        float[] wet = new float[x.length];
        float[] delays = {29.7f, 37.1f, 41.1f, 43.7f};
        for (float ms : delays) {
            float[] comb = echo(x, ms, 0.8f);
            for (int i = 0; i < x.length; i++) {
                wet[i] += comb[i] / delays.length;
            }
        }
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = (1 - mix) * x[i] + mix * wet[i];
        }
        return y;
    }

    /** Reads x at a delay of centre ms swinging by depth ms at hz. */
    private float[] delayed(float[] x, float hz, float centre, float depth) {
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            float pos = i - (centre + depth * phase(i, hz)) * sampleRate / 1000;
            int j = (int) Math.floor(pos);
            if (j >= 0 && j + 1 < x.length) {
                y[i] = x[j] + (x[j + 1] - x[j]) * (pos - j);
            }
        }
        return y;
    }

    private float[] chorus(float[] x, float ms) {
        float[] copy = delayed(x, 0.8f, ms, ms * 0.3f);
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = (x[i] + 0.7f * copy[i]) / 1.7f;
        }
        return y;
    }

    private float[] vibrato(float[] x, float hz, float ms) {
        return delayed(x, hz, ms, ms);
    }

    private float[] tremolo(float[] x, float hz, float depth) {
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = x[i] * (1 - depth * (0.5f + 0.5f * phase(i, hz)));
        }
        return y;
    }

    /** Two one-pole low-pass passes. */
    private float[] lowpass(float[] x, float hz) {
        float dt = 1f / sampleRate;
        float alpha = dt / (dt + 1f / (float) (2 * Math.PI * hz));
        float[] y = x.clone();
        for (int pass = 0; pass < 2; pass++) {
            float last = 0;
            for (int i = 0; i < y.length; i++) {
                last += alpha * (y[i] - last);
                y[i] = last;
            }
        }
        return y;
    }

    private float[] highpass(float[] x, float hz) {
        float[] low = lowpass(x, hz);
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = x[i] - low[i];
        }
        return y;
    }

    private static float[] clip(float[] x, float gain) {
        float[] y = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = (float) Math.tanh(gain * x[i]);
        }
        return y;
    }
}
