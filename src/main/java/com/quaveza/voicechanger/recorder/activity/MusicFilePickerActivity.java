/*
 * Runs the library's file picker over java.io.File and supplies an AudioFilePickerFragment,
 * configured with the options the base class passes in.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.os.Environment;
import android.support.annotation.Nullable;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

import unnamed.AudioFilePickerFragment;

public class MusicFilePickerActivity extends AbstractFilePickerActivity<File> {


    @Override
    protected AbstractFilePickerFragment<File> getFragment(
            @Nullable String startPath, int mode, boolean allowMultiple,
            boolean allowCreateDir, boolean allowExistingFile, boolean singleClick) {

        // A new fragment is built on each call. When startPath is null it falls back to external
        // storage rather than the filesystem root.
        AbstractFilePickerFragment<File> fragment = new AudioFilePickerFragment();
        // startPath is allowed to be null.
        // In that case, default folder should be SD-card and not "/"
        fragment.setArgs(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath(),
                mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);

        return fragment;
    }
}
