/*
 * Tests EffectAcitivity on a generated tone: the effect list, playback, saving, cancelling a save
 * and the error shown for an unreadable input. Playback is observed through a ShadowAudioTrack
 * listener that copies every PCM buffer the activity writes into played. The play helper clears
 * played, registers the listener, taps a row's play button, waits until the adapter reports no
 * playing position and unregisters the listener. A save is checked by following the intent it
 * starts and decoding the saved MP3 again with jump3r.
 */
package com.quaveza.voicechanger.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveza.voicechanger.recorder.activity.EffectAcitivity;
import com.quaveza.voicechanger.recorder.activity.EffectPreviewActivity;

import de.sciss.jump3r.Main;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.EffectAdapter;
import unnamed.FileUtils;

public class EffectAcitivityTest extends AppTestBase {

    /**
     * Audio threads write this buffer and the test thread reads it, so every access synchronizes
     * on it.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> {
        synchronized (played) {
            played.write(audio, 0, audio.length);
        }
    };

    @After
    public void unplug() {
        // Unregistered after each test, even a failed one, so the listener does not keep
        // collecting audio into later tests.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private EffectAcitivity open(File input) {
        // The activity takes its input path from the file_path extra.
        return launch(EffectAcitivity.class, new Intent(app, EffectAcitivity.class).putExtra("file_path", input.getPath()));
    }

    private static View row(EffectAcitivity screen, int position) {
        ListView list = screen.findViewById(R.id.item_effect);
        // Each call builds a new row from the adapter, with null as convertView, so the row
        // reflects the adapter's current state rather than an old on-screen view.
        return list.getAdapter().getView(position, null, list);
    }

    private static EffectAdapter adapter(EffectAcitivity screen) {
        return (EffectAdapter) ((ListView) screen.findViewById(R.id.item_effect)).getAdapter();
    }

    /** Plays effect position and returns the PCM bytes that reached the speaker. */
    private byte[] play(EffectAcitivity screen, int position) throws Exception {
        synchronized (played) {
            played.reset();
        }
        ShadowAudioTrack.addAudioDataListener(speaker);
        row(screen, position).findViewById(R.id.play_btn).performClick();
        // Checked straight after the click: the adapter marks the row as playing before any audio
        // has finished.
        assertEquals(position, adapter(screen).getPlayingPosition());
        // -1 is the adapter's value for "no row playing"; it returns to -1 once playback ends.
        waitFor(() -> adapter(screen).getPlayingPosition() == -1);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        synchronized (played) {
            return played.toByteArray();
        }
    }

    private static int drawableOf(View row, int id) {
        // getCreatedFromResId gives the drawable resource an image was inflated from, so icons can
        // be compared by resource id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hearingAnEffectPlaysItAndResetsTheRow() throws Exception {
        // 4000 samples at 8000 Hz is half a second of a 300 Hz tone.
        File input = writeToneWave("voice.wav", 8000, 4000, 300);
        EffectAcitivity screen = open(input);
        // The list holds 31 effects, and position 2 is Chipmunk, with its own name and icon.
        assertEquals(31, adapter(screen).getCount());
        assertEquals("Chipmunk", ((TextView) row(screen, 2).findViewById(R.id.effect_name)).getText().toString());
        assertEquals(R.drawable.ic_chipmunk, drawableOf(row(screen, 2), R.id.effect_icon));

        ShadowAudioTrack.addAudioDataListener(speaker);
        row(screen, 2).findViewById(R.id.play_btn).performClick();
        // While playing, the row's button shows stop, and it goes back to start once the adapter
        // clears the position.
        assertEquals(app.getString(R.string.message_play), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_stop_selector, drawableOf(row(screen, 2), R.id.play_btn));
        waitFor(() -> adapter(screen).getPlayingPosition() == -1);
        assertEquals(R.drawable.btn_start_selector, drawableOf(row(screen, 2), R.id.play_btn));
        // Chipmunk plays 1.8 times faster: 4000 samples become 2222.
        assertEquals(2222 * 2, played.size());

        // Once the activity has handled the phone-state broadcast, it is listening for calls,
        // which the ringing below depends on.
        screen.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        row(screen, 5).findViewById(R.id.play_btn).performClick();
        assertEquals(5, adapter(screen).getPlayingPosition());
        // A ringing call reported through the shadow telephony manager stops playback at once, so
        // the position is already -1 with no idle in between.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(-1, adapter(screen).getPlayingPosition());
    }

    @Test
    public void differentEffectsSoundDifferentAndNormalLeavesTheSound() throws Exception {
        File input = writeToneWave("voice.wav", 8000, 4000, 300);
        EffectAcitivity screen = open(input);
        // Three effects played one after another on the same screen; the variable names give
        // positions 0, 1 and 13 as normal, robot and telephone.
        byte[] normal = play(screen, 0);
        byte[] robot = play(screen, 1);
        byte[] telephone = play(screen, 13);

        byte[] pcm = Files.readAllBytes(input.toPath());
        // Normal must reproduce the input exactly: the file's bytes after its 44-byte header.
        assertArrayEquals(Arrays.copyOfRange(pcm, 44, pcm.length), normal);
        // Robot keeps the number of samples but changes their values.
        assertEquals(normal.length, robot.length);
        assertFalse(Arrays.equals(normal, robot));
        assertFalse(Arrays.equals(robot, telephone));
    }

    @Test
    public void savingAnEffectWritesAnMp3InTheSavedFolderAndOpensPreview() throws Exception {
        // 16000 samples at 8000 Hz is two seconds, so Chipmunk should give about 16000/1.8,
        // roughly 8888 samples.
        File input = writeToneWave("voice.wav", 8000, 16000, 300);
        EffectAcitivity screen = open(input);
        row(screen, 2).findViewById(R.id.save_btn).performClick();
        // A progress dialog stays up while the effect is being written.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The peek leaves the intent queued, so getNextStartedActivity on the next line still
        // returns it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(EffectPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("path"));
        assertEquals(FileUtils.getSaveDirectory(screen), saved.getParent() + "/");
        // The name is four digits, five dash-separated pairs, a dash, three digits, then
        // _Chipmunk.mp3.
        assertTrue(saved.getName().matches("\\d{4}(-\\d\\d){5}-\\d{3}_Chipmunk\\.mp3"));
        // A preview opened right after a save hides the change-voice action.
        assertFalse(preview.getBooleanExtra("show_voice_changer", true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The engine's temporary output has been moved into the saved folder, so nothing is left
        // at the temp path.
        assertFalse(new File(FileUtils.getTempEffectPath(screen)).exists());

        // The saved sound is the effect's: 1.8 times shorter than the 16000 input samples.
        File wave = new File(screen.getCacheDir(), "check.wav");
        // jump3r's command-line Main decodes the saved MP3 back to a wave; a return of 0 means
        // success.
        assertEquals(0, new Main().run(new String[]{"--quiet", "--decode", saved.getPath(), wave.getPath()}));
        long samples = (wave.length() - 44) / 2;
        // The bounds allow for encoder padding around the expected 8888 samples, while the 12000
        // ceiling still rules out an unchanged 16000.
        assertTrue("decoded " + samples, samples >= 8888 && samples < 12000);
    }

    @Test
    public void cancellingASaveByButtonOrBackLeavesNoOutput() throws Exception {
        // 20 s at 44100 Hz, long enough that the save is still running when it is cancelled.
        File input = writeToneWave("long.wav", 44100, 44100 * 20, 300);
        EffectAcitivity screen = open(input);
        File temp = new File(FileUtils.getTempEffectPath(screen));

        row(screen, 1).findViewById(R.id.save_btn).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the save.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        row(screen, 1).findViewById(R.id.save_btn).performClick();
        // Back during a save only dismisses the dialog; the screen does not finish.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // About a second of sleeping and draining gives both cancelled workers time to stop and
        // clean up before the checks.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        // Each cancelled save must remove its temporary output.
        waitFor(() -> !temp.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
        String[] saved = new File(FileUtils.getSaveDirectory(screen)).list();
        // list returns null when the folder doesn't exist, which also counts as nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void anInputThatCannotBeDecodedShowsAnErrorThatClosesTheScreen() throws Exception {
        // Plain text under an .mp3 name, so decoding it fails.
        File broken = new File(app.getFilesDir(), "broken.mp3");
        try (FileOutputStream os = new FileOutputStream(broken)) {
            os.write("this is not an mp3 file at all".getBytes());
        }
        EffectAcitivity screen = open(broken);
        // Play starts decoding on a background thread; the failure then posts an error dialog,
        // hence the wait.
        row(screen, 3).findViewById(R.id.play_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // The error is an AppCompat AlertDialog whose negative button finishes the activity; idle
        // runs that finish before the check.
        assertEquals(app.getString(R.string.dl_error_message_play_music),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) error).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
