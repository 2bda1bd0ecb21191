/*
 * The base for the Robolectric tests. Before each test it clears static state left by earlier
 * tests, takes the test Application and grants the app's runtime permissions. Subclasses start
 * screens with launch and follow, run posted main-thread work with idle and waitFor, and make
 * input audio on the emulated external storage with writeToneWave.
 */
package com.quaveza.voicechanger.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import unnamed.AppPreferences;
import unnamed.AppUtils;

/** Starts the app the way Android does: its Application, its manifest's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set again by startApp before every test: the Application that Robolectric made for the
     * current test.
     */
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // The app keeps singletons in statics, which outlive one test's Application here.
        resetStatic(AppPreferences.class, "instance", null);
        // Without this, a value put into remote config by one test would still be seen by the
        // next.
        resetStatic(FirebaseRemoteConfig.class, "instance", null);
        // AppUtils.isClickBlocked treats 0 as "no earlier tap", so the first tap of every test is
        // accepted however soon it comes.
        resetStatic(AppUtils.class, "lastClickTime", 0L);
        // Butterknife's debouncing listener ignores clicks while this static flag is false.
        // Setting it back to true stops a click from the previous test, whose re-enable never ran,
        // from swallowing the first click here.
        resetStatic(DebouncingOnClickListener.class, "enabled", true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private static void resetStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on cls itself. setAccessible lets private
        // statics be written, and set with a null target writes a static. The value must box to
        // the field's type, for example 0L for a long.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity returned is
        // resumed and on screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity activity, Class<T> expected) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so a later call sees the one
        // started after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        // The class is loaded from the intent's own component. The unchecked cast is covered by
        // the assertEquals above, which has already matched the name against expected.
        return launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work done on background threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The overall limit is 20 s. Each pass sleeps 10 ms so background threads can progress,
        // then drains the main-looper tasks they posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** A 16-bit mono wave of a tone, as a user's file would be. */
    protected static File writeToneWave(String name, int rate, int samples, double hz) throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File file = new File(dir, name);
        // A 44-byte RIFF header plus 2 bytes per sample; 4000 samples make 8044 bytes.
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, that is, the file length minus 8. A 16-byte
        // fmt chunk follows: format 1 (PCM), 1 channel, the rate, a byte rate of rate*2 (16000 at
        // 8000 Hz), block align 2 and 16 bits. Last comes the data chunk's length.
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 12000 stays well inside a short's 32767 limit, so the tone never
            // clips. Sample i is sin(2*pi*hz*i/rate).
            out.putShort((short) (12000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(out.array());
        }
        return file;
    }
}
