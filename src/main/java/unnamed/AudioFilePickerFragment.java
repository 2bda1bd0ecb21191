/*
 * File picker fragment that hides every entry whose name starts with a dot. Among files it shows
 * only those ending in .mp3 or .wav, compared case-insensitively. Once the activity is created, it
 * switches the picker to single-click selection.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AudioFilePickerFragment extends FilePickerFragment {

	private final static List<String> allowedExtensions = Arrays.asList(".mp3", ".wav");

	private String getExtension(@NonNull File file) {
		String path = file.getPath();

		// The extension runs from the last dot in the whole path. For example, "/sdcard/Song.MP3"
		// gives ".mp3", and a path with no dot gives "", which is not allowed.
		int i = path.lastIndexOf(".");
		if (i < 0) {
			return "";
		}
		else {
			return path.substring(i).toLowerCase();
		}
	}

	@Override
	protected boolean isItemVisible(File file) {
		boolean visible = super.isItemVisible(file);
		if (isDir(file)) {
			return visible && !getName(file).startsWith(".");
		}
		else {
			return visible
					&& !getName(file).startsWith(".")
					&& allowedExtensions.contains(getExtension(file));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set after the superclass setup, so it is the value in force when the list is used.
		singleClick = true;
	}
}
