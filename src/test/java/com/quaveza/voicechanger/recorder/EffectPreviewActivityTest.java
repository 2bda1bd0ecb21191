/*
 * Tests EffectPreviewActivity on a 1536-byte file in the saved folder, which ShadowMediaPlayer
 * reports as 65 seconds long. open sets the play and show_voice_changer extras to the same value,
 * so true mimics opening from the saved list and false mimics arriving straight after a save. The
 * private mediaPlayer field is read by reflection so tests can check its playing state, position
 * and data source. The text and icon helpers read a view's text and the resource id of a button's
 * drawable.
 */
package com.quaveza.voicechanger.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaveza.voicechanger.recorder.activity.EffectAcitivity;
import com.quaveza.voicechanger.recorder.activity.EffectPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.FileUtils;

public class EffectPreviewActivityTest extends AppTestBase {

    private File file;

    @Before
    public void savedFile() throws Exception {
        File dir = new File(FileUtils.getSaveDirectory(app));
        dir.mkdirs();
        file = new File(dir, "take 1.mp3");
        // 1536 zero bytes, so the size reads 1.5 KB. The content is never decoded, because the
        // shadow player supplies the duration.
        java.nio.file.Files.write(file.toPath(), new byte[1536]);
        // MediaInfo(65000, 0) means 65000 ms long with no preparation delay. The shadow player
        // needs info registered for a path before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    private ActivityController<EffectPreviewActivity> open(boolean fromSavedList) {
        Intent intent = new Intent(app, EffectPreviewActivity.class).putExtra("path", file.getPath())
                .putExtra("play", fromSavedList).putExtra("show_voice_changer", fromSavedList);
        return Robolectric.buildActivity(EffectPreviewActivity.class, intent).setup();
    }

    private static MediaPlayer player(EffectPreviewActivity preview) throws Exception {
        // The name must match the activity's private field; renaming that field makes this throw
        // NoSuchFieldException.
        Field field = EffectPreviewActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(preview);
    }

    private static String text(EffectPreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    private static int icon(EffectPreviewActivity preview) {
        return shadowOf(((ImageButton) preview.findViewById(R.id.play_action)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksAndPausesWhenLeftOrWhenThePhoneRings() throws Exception {
        ActivityController<EffectPreviewActivity> controller = open(true);
        EffectPreviewActivity preview = controller.get();
        MediaPlayer player = player(preview);
        // open(true) sets play, so playback starts as soon as the screen is up.
        assertTrue(player.isPlaying());
        assertEquals("take 1.mp3", text(preview, R.id.file_name));
        assertEquals(file.getParent(), text(preview, R.id.file_location));
        assertEquals("1.5 KB", text(preview, R.id.file_size));
        // 65000 ms is shown as 01:05 after the current position.
        assertEquals("00:00/01:05", text(preview, R.id.time_duration));
        assertEquals(R.drawable.ic_button_pause, icon(preview));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.ads_view).getVisibility());

        // A tap while playing pauses and switches the icon to play; the next tap resumes.
        preview.findViewById(R.id.play_action).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_button_play, icon(preview));
        idle();
        preview.findViewById(R.id.play_action).performClick();
        assertTrue(player.isPlaying());

        SeekBar seek = preview.findViewById(R.id.seek_bar);
        seek.setProgress(30000);
        // onStopTrackingTouch is called directly because setProgress is not a user drag; it seeks
        // the player to the bar's 30000 ms.
        preview.onStopTrackingTouch(seek);
        idle();
        // The 31000 ceiling allows for the shadow player moving on a little during idle.
        assertTrue(player.getCurrentPosition() >= 30000 && player.getCurrentPosition() < 31000);

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Handling the broadcast makes the activity register a PhoneStateListener; the one
        // captured here is compared against later.
        preview.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        PhoneStateListener listener = phone.getListener();
        // Ringing pauses playback.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());

        preview.findViewById(R.id.play_action).performClick();
        assertTrue(player.isPlaying());
        // Pausing the activity also pauses the player.
        controller.pause();
        assertFalse(player.isPlaying());

        // Later broadcasts keep the one listener, and it stops listening with the screen.
        preview.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertSame(listener, phone.getListener());
        controller.destroy();
        // The ringing after destroy has no assertion; it only has to run through without an error.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
    }

    @Test
    public void renameAddsMp3_keepsTheDialogForAnEmptyName_andRefusesATakenName() throws Exception {
        // open(false) gives no autoplay and no change-voice action.
        EffectPreviewActivity preview = open(false).get();
        File taken = new File(file.getParent(), "taken.mp3");
        // An existing name that the rename must not overwrite.
        taken.createNewFile();

        preview.findViewById(R.id.rename_action).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_playlist_name);
        // The dialog is pre-filled with the current name, extension included.
        assertEquals("take 1.mp3", name.getText().toString());

        name.setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // An empty name leaves the dialog open and does nothing.
        assertTrue(dialog.isShowing());

        name.setText("taken");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // .mp3 is added to the typed name, so "taken" clashes with taken.mp3: a toast appears and
        // the original file stays.
        assertEquals(app.getString(R.string.file_overritten_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());

        File renamed = new File(file.getParent(), "take 2.mp3");
        // The player is pointed at the renamed file, so that path needs its own media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(renamed.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // EMULATE makes the shadow player respond to calls made in the wrong state the way a
        // device player would.
        shadowOf(player(preview)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        name.setText("take 2");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        assertEquals("take 2.mp3", text(preview, R.id.file_name));
        // After the rename the player reads the new file, and the shown name is updated.
        assertEquals(DataSource.toDataSource(renamed.getPath()), shadowOf(player(preview)).getDataSource());
    }

    @Test
    public void withoutAPathThePreviewClosesAtOnce() {
        // With no extras there is no path, so the screen finishes in onCreate.
        assertTrue(Robolectric.buildActivity(EffectPreviewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void shareSendsTheFileAsAudio() {
        EffectPreviewActivity preview = open(false).get();
        preview.findViewById(R.id.share_action).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() {
        EffectPreviewActivity preview = open(false).get();
        preview.findViewById(R.id.delete_action).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(file.exists());
        // The positive button confirms; idle runs the deletion and the finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void changeVoiceShowsOnlyFromTheSavedListAndOpensEffectsOnTheFile() {
        // Arriving from a save, the action is GONE rather than just hidden.
        assertEquals(View.GONE, open(false).get().findViewById(R.id.change_sound_action).getVisibility());

        EffectPreviewActivity preview = open(true).get();
        View change = preview.findViewById(R.id.change_sound_action);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Intent effects = shadowOf(preview).getNextStartedActivity();
        assertEquals(EffectAcitivity.class.getName(), effects.getComponent().getClassName());
        // The same file path is handed to the effect screen as its input.
        assertEquals(file.getPath(), effects.getStringExtra("file_path"));
    }
}
