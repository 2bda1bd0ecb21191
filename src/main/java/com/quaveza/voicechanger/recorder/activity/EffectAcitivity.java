/*
 * Screen that lists voice effects, plays an effect and saves it as a timestamped mp3. The audio
 * work goes to a ResultActivity processor, built in onCreate with a temp path and the input path.
 * The processor answers through handleMessage: code 0 moves the progress bar, 1 finishes a save, 2
 * and 100 show errors, 3 deletes temp files and 4 clears the playing row. A finished save renames
 * the temp file to its final name and opens EffectPreviewActivity. A phone-state receiver
 * registers a call listener that resets the playing state when a call rings or is answered.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import com.androidrocker.voicechanger.ResultActivity;
import com.quaveza.voicechanger.recorder.R;
import com.quaveza.voicechanger.recorder.VoiceChangerApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AnalyticsTracker;
import unnamed.BaseActivity;
import unnamed.EffectAdapter;
import unnamed.FileUtils;

public class EffectAcitivity extends BaseActivity
        implements ResultActivity.OnHandlerMessageListener, EffectAdapter.EffectActionListener {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.item_effect)
    ListView mListViewEffect;

    private EffectAdapter effectAdapter;
    private ResultActivity resultProcessor;

    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;

    /**
     * Working file the processor writes a save into; finishSaveAndPreview renames it to the final
     * output path.
     */
    private String tempPath;
    private String inputPath;
    /**
     * Stays -1 until the first save click; finishSaveAndPreview uses it to look up the effect name
     * for the file name.
     */
    private int selectedIndex = -1;
    /**
     * True from onCreate until onDestroy; it stops a late save-complete message from starting the
     * preview on a destroyed screen.
     */
    private boolean isAlive = false;
    /**
     * The hint toast appears only on the first play in each instance of this screen.
     */
    private boolean firstPlay = true;

    /**
     * Held in a field so that onDestroy can pass the same listener with LISTEN_NONE to stop it.
     */
    private PhoneCallListener phoneCallListener = new PhoneCallListener();
    /**
     * Each phone-state broadcast hands phoneCallListener to TelephonyManager again.
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    /**
     * Set by onPlayClick and cleared by resetPlayback; the call listener reads it to decide
     * whether to reset.
     */
    private boolean isPlaying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect;
    }

    @SuppressLint("SimpleDateFormat")
    private String buildOutputPath(String effectName) {
        // Create the string according Date format
        String datetimeFormat = "yyyy-MM-dd-HH-mm-ss-SSS";
        // The directory string is joined to the file name with no separator added. Millisecond
        // precision gives saves of the same effect made in different milliseconds distinct names,
        // such as <timestamp>_Echo.mp3.
        return FileUtils.getSaveDirectory(this)
                + new SimpleDateFormat(datetimeFormat).format(new Date(System
                .currentTimeMillis())) + "_" + effectName + ".mp3";
    }

    // Update progress
    private void updateProgress(int progress) {
        // Progress can still arrive after Cancel or Back has nulled the dialog; those updates are
        // dropped here.
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(progress);
        }
    }

    /**
     * If an error dialog is still open, this call only dismisses it and the new message is not
     * shown. Closing the dialog with its button clears it for the next error.
     */
    private void showErrorDialog(String message, final boolean finishOnClose) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.dl_try), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            errorDialog = null;
                            // Only playback errors (code 100) pass true, so closing that dialog
                            // leaves the screen; save errors keep the user on it.
                            if (finishOnClose) {
                                finish();
                            }
                        }
                    }).setTitle(getString(R.string.dl_error_title)).create();
            errorDialog.show();
        } else {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    private void setupViews() {
        mToolbar.setTitle(getString(R.string.effect));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        effectAdapter = new EffectAdapter(this);
        effectAdapter.setListener(this);
        mListViewEffect.setAdapter(effectAdapter);
    }

    private void deleteTempFiles() {
        // Removes the temp effect file and the wave file derived from the input path, if they
        // exist.
        File f = new File(tempPath);
        if (f.exists()) {
            f.delete();
        }
        String tempWavePath = FileUtils.getWavePath(inputPath);
        f = new File(tempWavePath);
        if (f.exists()) {
            f.delete();
        }
    }

    private void finishSaveAndPreview() {
        if (isAlive) {
            dismissProgressDialog();
            // selectedIndex was stored in onSaveClick before saveAudio started, so it still names
            // the effect being saved.
            String outputPath = buildOutputPath(effectAdapter.getItem(selectedIndex));
            new File(tempPath)
                    .renameTo(new File(outputPath));
            // This wave path is derived from tempPath, not from inputPath as in deleteTempFiles.
            File f = new File(FileUtils.getWavePath(tempPath));
            if (f.exists()) {
                f.delete();
            }

            Intent previewIntent = new Intent(this, EffectPreviewActivity.class);
            previewIntent.putExtra("path", outputPath);
            previewIntent.putExtra("show_voice_changer", false);
            startActivity(previewIntent);
        }
    }

    private void resetPlayback() {
        try {
            // Position -1 means no row is marked as playing; notifyDataSetChanged redraws the list
            // without the highlight.
            this.effectAdapter.setPlayingPosition(-1);
            this.effectAdapter.notifyDataSetChanged();
            isPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveClick(String effectName, int effectIndex) {
        // A dialog that is already open is reused, so a second save click only changes the index
        // and starts another save.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCancelable(false);
            // Max 100 with the horizontal style, so progress in arg1 is read as a 0 to 100 value.
            this.progressDialog.setMax(100);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setTitle(getString(R.string.dl_saving_audio_file));
            // Cancelling with the negative button drops the dialog and stops decoding.
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dl_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    resultProcessor.cancelDecoding();
                }
            });
            this.progressDialog.show();
        }
        // The index must be stored before saveAudio, because the code-1 message that reads it can
        // follow.
        this.selectedIndex = effectIndex;
        FileUtils.prepareSaveDirectory();
        resultProcessor.saveAudio(this.selectedIndex);
        AnalyticsTracker.getInstance().logEvent("effect_click_save");
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(0);
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onPlayClick(String effectName, int effectIndex) {
        // Drops any queued code-4 reset from the previous clip so that it cannot clear the
        // highlight of the clip about to start.
        resultProcessor.getHandlerEffectProcess().removeMessages(4);
        // The list is redrawn only when the playing row actually changes.
        if (effectIndex != this.effectAdapter.getPlayingPosition()) {
            this.effectAdapter.setPlayingPosition(effectIndex);
            this.effectAdapter.notifyDataSetChanged();
        }
        if (this.firstPlay) {
            Toast.makeText(this, getString(R.string.message_play), Toast.LENGTH_LONG).show();
            this.firstPlay = false;
        }
        resultProcessor.playAudio(effectIndex);
        isPlaying = true;
        AnalyticsTracker.getInstance().logEvent("effect_click_play");
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            case 0:
                updateProgress(msg.arg1);
                break;
            case 1:
                finishSaveAndPreview();
                break;
            case 2:
                showErrorDialog(getString(R.string.dl_error_messages_save_music), false);
                break;
            case 3:
                deleteTempFiles();
                break;
            case 4:
                resetPlayback();
                break;
            case 100:
                showErrorDialog(getString(R.string.dl_error_message_play_music), true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a save is in progress, Back cancels the decoding and closes the dialog instead of
        // leaving the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            resultProcessor.cancelDecoding();
            progressDialog = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        inputPath = getIntent().getStringExtra("file_path");

        // A missing or empty file_path extra falls back to the recorder's own file path.
        if (inputPath == null || inputPath.length() <= 0) {
            inputPath = FileUtils.getRecordFilePath(this);
        }

        VoiceChangerApplication.setCurrentPath(inputPath);
        tempPath = FileUtils.getTempEffectPath(this);
        // The processor must exist before setupViews and the lifecycle callbacks, since all of
        // them route work to it.
        resultProcessor = ResultActivity.init(this, this, tempPath, inputPath);
        setupViews();
        try {
            IntentFilter phoneFilter = new IntentFilter(
                    TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // A failure to register is only logged, and the screen still works without call
            // handling.
            registerReceiver(phoneReceiver, phoneFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that a save completing during teardown does not open the preview.
        isAlive = false;
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        resultProcessor.close();
        unregisterReceiver(phoneReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        AnalyticsTracker.getInstance().logEvent("effect_on_destroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().logEvent("effect_on_pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logEvent("effect_on_resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes start and stop state to the processor so that it can track whether this screen is
        // visible.
        this.resultProcessor.setStateStart();
    }

    @Override
    protected void onStop() {
        this.resultProcessor.setStateStop();
        super.onStop();
    }

    /**
     * Ringing and off-hook both reset the list's playing state when a clip is marked as playing.
     * Going back to idle does nothing.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (isPlaying) {
                        resetPlayback();
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
