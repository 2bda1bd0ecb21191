/*
 * Robolectric tests of the main screen's two file entries: the audio picker and the list of saved
 * effects. Each test puts real files on the emulated external storage or in the save directory,
 * launches MainActivity and clicks a button. It then drives the next activity by hand, either by
 * taking the started intent and feeding a result back through receiveResult, or by building the
 * activity from that intent. The picker test checks which entries are listed and that the chosen
 * path reaches EffectAcitivity as the file_path extra. The size test checks that a 16 MiB pick is
 * refused with a dialog, and the saved-list test covers preview, delete through the row menu, and
 * reload on resume.
 */
package com.quaveza.voicechanger.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveza.voicechanger.recorder.activity.AudioEffectSaveActivity;
import com.quaveza.voicechanger.recorder.activity.EffectAcitivity;
import com.quaveza.voicechanger.recorder.activity.EffectPreviewActivity;
import com.quaveza.voicechanger.recorder.activity.MainActivity;
import com.quaveza.voicechanger.recorder.activity.MusicFilePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;

public class SavedFilesAndPickerTest extends AppTestBase {

    /**
     * Creates the folder if needed and sizes the file with setLength, so a file of exactly the
     * given byte count exists without any content being written; an existing file of that name is
     * resized instead.
     */
    private static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    private MainActivity launchMain() {
        return launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * Reads the text1 label of each row the RecyclerView currently holds as a child, in child
     * order, so an index in this list matches the position later passed to getChildAt for a click.
     */
    private static List<String> pickerNames(Activity picker) {
        RecyclerView list = picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickerShowsFoldersAndAudioFilesOnlyAndATapReturnsTheFile() throws Exception {
        // voice.WAV checks that the extension match ignores case; notes.txt, the dot-prefixed file
        // and the dot-prefixed folder are the entries the asserts below expect to be left out.
        File root = Environment.getExternalStorageDirectory();
        File song = file(root, "song.mp3", 100);
        file(root, "voice.WAV", 100);
        file(root, "notes.txt", 100);
        file(root, ".hidden.mp3", 100);
        new File(root, "Music").mkdirs();
        new File(root, ".secret").mkdirs();

        MainActivity main = launchMain();
        main.findViewById(R.id.open_file_audio).performClick();
        // The peek call reads the started intent without taking it off the queue, so the next step
        // can still open the picker; the request is kept so it can be answered later with
        // receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        MusicFilePickerActivity picker = follow(main, MusicFilePickerActivity.class);
        // Waits until song.mp3 is listed before reading the names, so the asserts below don't run
        // on a partly filled list.
        waitFor(() -> pickerNames(picker).contains("song.mp3"));
        List<String> names = pickerNames(picker);
        assertTrue(names.toString(), names.contains("Music") && names.contains("voice.WAV"));
        assertFalse(names.toString(), names.contains("notes.txt") || names.contains(".hidden.mp3") || names.contains(".secret"));

        RecyclerView list = picker.findViewById(android.R.id.list);
        // names.indexOf maps the label back to a child position, because pickerNames read the
        // children in the same order.
        list.getChildAt(names.indexOf("song.mp3")).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's own result intent back to MainActivity as the answer to the kept
        // request; MainActivity is then expected to start EffectAcitivity with the song's path.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent effects = shadowOf(main).getNextStartedActivity();
        assertEquals(EffectAcitivity.class.getName(), effects.getComponent().getClassName());
        assertEquals(song.getPath(), effects.getStringExtra("file_path"));
    }

    @Test
    public void aPickedFileOf16MbOrMoreIsRefused() throws Exception {
        // 16 * 1024 * 1024 = 16777216 bytes, exactly the limit, so this covers the "or more" edge
        // rather than a file clearly over it.
        File big = file(Environment.getExternalStorageDirectory(), "big.mp3", 16 * 1024 * 1024);
        MainActivity main = launchMain();
        main.findViewById(R.id.open_file_audio).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // The result is built here with a FileProvider content URI instead of running the picker.
        // The authority packageName + ".provider" must match a provider the app declares, or
        // getUriForFile throws.
        Intent result = new Intent().setData(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", big));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);

        // After the refusal no activity is started, and the error text is read from the message
        // view of the latest dialog.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_pick_file),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null. It is
     * used to reach the list inside the popup menu's content view.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savedListOpensPreviewDeletesThroughTheRowMenuAndReloads() throws Exception {
        // Files in the directory given by FileUtils.getSaveDirectory are what the saved screen
        // lists, so a_Robot.mp3 should be its only row.
        File dir = new File(FileUtils.getSaveDirectory(app));
        File first = file(dir, "a_Robot.mp3", 10);
        MainActivity main = launchMain();
        main.findViewById(R.id.open_file_save).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioEffectSaveActivity.class.getName(), open.getComponent().getClassName());
        // The saved screen is built from the intent MainActivity started, and the controller is
        // kept so the test can pause and resume it later.
        ActivityController<AudioEffectSaveActivity> controller = Robolectric.buildActivity(AudioEffectSaveActivity.class, open).setup();
        AudioEffectSaveActivity saved = controller.get();
        ListView list = saved.findViewById(R.id.item_effect);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, saved.findViewById(R.id.empty_view).getVisibility());

        // getView with a null convertView inflates a fresh row that is not part of the list's view
        // tree, so clicks on it reach only the listeners set on that row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a_Robot.mp3", ((TextView) row.findViewById(R.id.effect_name)).getText().toString());
        row.performClick();
        Intent preview = shadowOf(saved).getNextStartedActivity();
        assertEquals(EffectPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(first.getPath(), preview.getStringExtra("path"));
        assertTrue(preview.getBooleanExtra("play", false) && preview.getBooleanExtra("show_voice_changer", false));

        // The action button opens a popup menu; idle lets it show before the test looks it up
        // through the shadow application.
        row.findViewById(R.id.action_button).performClick();
        idle();
        ListView menu = findListView(shadowOf(app).getLatestPopupWindow().getContentView());
        // The item at position 2 is taken as the delete entry. Pressing the positive button of the
        // confirm AlertDialog, followed by idle, should remove the file and empty the adapter.
        menu.performItemClick(null, 2, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.empty_view).getVisibility());

        // The new file is added while the screen is open, and the pause/resume cycle is what the
        // test relies on to reload the list from disk.
        file(dir, "b_Duck.mp3", 10);
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, saved.findViewById(R.id.empty_view).getVisibility());
    }
}
