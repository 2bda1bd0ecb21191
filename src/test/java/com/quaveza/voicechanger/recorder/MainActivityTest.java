/*
 * Tests MainActivity's recording flow and the dialogs it shows on start and on return. Recording
 * input is either a ShadowAudioRecord source that plays a tone in real time, a shadow whose
 * buffer-size query fails, or a folder sitting at the record file's path. The activity's
 * recordThread and isRecording fields are read by reflection to join or wait on the thread. Other
 * tests cover the double back press, the rate dialog that AppPreferences makes due after a
 * preview, and the update screen chosen from the remote app_version value.
 */
package com.quaveza.voicechanger.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaveza.voicechanger.recorder.activity.EffectAcitivity;
import com.quaveza.voicechanger.recorder.activity.EffectPreviewActivity;
import com.quaveza.voicechanger.recorder.activity.MainActivity;
import com.quaveza.voicechanger.recorder.dialog.DialogUpdate;

import de.sciss.jump3r.Main;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppPreferences;
import unnamed.FileUtils;
import unnamed.RateDialog;

public class MainActivityTest extends AppTestBase {

    /** A device whose microphone can't be opened. */
    @Implements(AudioRecord.class)
    public static class NoMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // Reporting ERROR_BAD_VALUE from the native buffer-size query makes the microphone
            // unusable.
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @After
    public void clearMicrophone() {
        // The tone source is static, so it is removed to keep later tests' recorders off it.
        ShadowAudioRecord.clearSource();
    }

    private MainActivity launchMain() {
        return launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static void tap(View view) {
        view.performClick();
        // Runs the work the click posted before the test checks the screen.
        idle();
    }

    @Test
    public void recordingWritesAnMp3AndOpensEffectsOnIt() throws Exception {
        // A microphone that hears a 440 Hz tone in real time, 20 ms a read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // 882 samples is 20 ms at 44100 Hz. The counter n carries on across reads, so the
                // sine stays continuous, and sleeping 20 ms per read makes the recording last in
                // real time.
                int count = Math.min(size, 882);
                for (int i = 0; i < count; i++, n++) {
                    buffer[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * n / 44100));
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt, as when recording stops, ends the read with an error code
                    // instead of an exception.
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                return count;
            }
        });
        MainActivity main = launchMain();
        View guide = main.findViewById(R.id.layout_guide);
        // The guide shows before the first recording and is hidden once recording starts.
        assertEquals(View.VISIBLE, guide.getVisibility());
        File record = new File(FileUtils.getRecordFilePath(main));

        tap(main.findViewById(R.id.btn_record));
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_anim).getVisibility());
        tap(main.findViewById(R.id.btn_record)); // too soon after the first: ignored
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_anim).getVisibility());
        // Over 2000 bytes shows the encoder is writing MP3 data.
        waitFor(() -> record.length() > 2000);
        // While recording, both file buttons only show a toast, and no screen is started.
        for (int button : new int[]{R.id.open_file_audio, R.id.open_file_save}) {
            ShadowToast.reset();
            tap(main.findViewById(button));
            assertEquals(app.getString(R.string.recording_message), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(main).getNextStartedActivity());

        // Moving the paused main looper's clock on by 2 s drives the timer until the label reads
        // 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "00:02".equals(((TextView) main.findViewById(R.id.time_record)).getText().toString()));

        // Stopping hides the animation and opens the effect screen.
        tap(main.findViewById(R.id.btn_record));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_anim).getVisibility());
        Intent effects = shadowOf(main).getNextStartedActivity();
        assertEquals(EffectAcitivity.class.getName(), effects.getComponent().getClassName());
        // Unlike the preview's change-voice action, this intent carries no file_path extra.
        assertNull(effects.getStringExtra("file_path"));

        File wave = new File(main.getCacheDir(), "decoded.wav");
        // Decoding is retried until the MP3 decodes and holds more than 0.1 s: 2*44100/10 = 8820
        // bytes after the 44-byte header. A file that is not yet complete throws or fails, which
        // counts as not ready.
        waitFor(() -> {
            try {
                return new Main().run(new String[]{"--quiet", "--decode", record.getPath(), wave.getPath()}) == 0
                        && wave.length() > 44 + 2 * 44100 / 10;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    @Config(shadows = NoMicrophone.class)
    public void noMicrophoneShowsTheErrorDialog() throws Exception {
        assertRecordingFailsWithTheErrorDialog();
    }

    @Test
    public void aRecordFileThatCannotBeWrittenShowsTheErrorDialog() throws Exception {
        // Making "in the way" under the record path turns that path into a folder, so the record
        // file can't be opened for writing.
        new File(FileUtils.getRecordFilePath(app), "in the way").mkdirs();
        assertRecordingFailsWithTheErrorDialog();
    }

    private void assertRecordingFailsWithTheErrorDialog() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Catches anything the record thread throws, so a crash shows up in the assertion instead
        // of being lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        MainActivity main = launchMain();
        main.findViewById(R.id.btn_record).performClick();
        // Waits up to 5 s for the record thread to end by itself after the failure.
        ReflectionHelpers.<Thread>getField(main, "recordThread").join(5000);
        // The default handler is restored before the assertions so a failing assertion doesn't
        // leave it set for other tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash.get());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.record_not_init),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the failure the recording animation is hidden again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_anim).getVisibility());
    }

    @Test
    public void leavingWhileRecordingEndsTheRecordThreadCleanly() throws Exception {
        // Built through a controller, with no extras, so the test can destroy the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.btn_record));
        Thread thread = ReflectionHelpers.getField(controller.get(), "recordThread");
        AtomicReference<Throwable> crash = new AtomicReference<>();
        thread.setUncaughtExceptionHandler((t, e) -> crash.set(e));
        // Destroy comes only once recording has begun, so the thread is mid-read when the screen
        // goes away.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(controller.get(), "isRecording"));
        controller.destroy();
        thread.join(5000);
        // The thread must end within 5 s of destroy and throw nothing.
        assertFalse(thread.isAlive());
        assertNull(crash.get());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = launchMain();
        main.onBackPressed();
        // The first press only shows a toast.
        assertEquals(app.getString(R.string.message_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2100 ms is past the 2 s window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // A second press inside the window finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogShowsOnceAfterAPreviewUntilRated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No rate dialog on the first start.
        assertNull(ShadowDialog.getLatestDialog());

        File file = writeToneWave("tone.wav", 8000, 800, 440);
        // Opening a preview is what makes the rate dialog due.
        launch(EffectPreviewActivity.class, new Intent(app, EffectPreviewActivity.class).putExtra("path", file.getPath()));
        // pause then resume mimics coming back to the main screen.
        controller.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        // Later closes the dialog without marking the app rated.
        tap(rate.findViewById(R.id.rate_late));
        assertFalse(rate.isShowing());
        assertFalse(AppPreferences.getInstance().isRated());

        controller.pause().resume();
        // No new dialog is created on the next return after Later.
        assertTrue(ShadowDialog.getLatestDialog() == rate);

        // Re-arms the rate prompt through preferences, so the next return shows it again.
        AppPreferences.getInstance().setFirstRateApp(true);
        controller.pause().resume();
        rate = ShadowDialog.getLatestDialog();
        tap(rate.findViewById(R.id.rate_now));
        assertTrue(AppPreferences.getInstance().isRated());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    @Test
    public void updateScreenOpensOnlyForANewerConfiguredVersion() throws Exception {
        MainActivity main = launchMain();
        idle();
        // With no fetched version, nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A remote app_version of 2 counts as newer, so the next launch starts DialogUpdate.
        FirebaseRemoteConfig.getInstance().putFetchedValue("app_version", "2");
        main = launchMain();
        idle();
        DialogUpdate update = follow(main, DialogUpdate.class);
        update.findViewById(R.id.btn_update).performClick();
        assertTrue(update.isFinishing());
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }
}
