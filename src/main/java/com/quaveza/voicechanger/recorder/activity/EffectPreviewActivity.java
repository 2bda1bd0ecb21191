/*
 * Shows one audio file, taken from the "path" intent extra, with its name, folder and size, and
 * plays it in a MediaPlayer with a seek bar and an elapsed/total time label. onCreate reads the
 * extras first, then setupViews installs the prepare and completion listeners and loadAudioFile
 * prepares the player. The prepared callback stores the duration and starts playback once if the
 * "play" extra was set. progressRunnable reposts itself every 100 ms through the shared handler to
 * move the seek bar and label, and each pause path removes it. A phone-state receiver arranges for
 * playback to pause on a ringing or answered call, and onDestroy releases the player and undoes
 * every registration made here.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.quaveza.voicechanger.recorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.RenameDialog;
import unnamed.ScreenUtils;

/**
 * The activity is its own seek bar listener; setupViews registers it on mSeekBar, so starting a
 * drag stops the progress ticks and releasing the thumb seeks.
 */
public class EffectPreviewActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * These view fields are filled in by the EffectPreviewActivity_ViewBinding constructor and set
     * back to null by its unbind.
     */
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.seek_bar) SeekBar mSeekBar;
    @BindView(R.id.file_name) TextView mFileName;
    @BindView(R.id.file_location) TextView mFileLocation;
    @BindView(R.id.file_size) TextView mFileSize;
    @BindView(R.id.time_duration) TextView mTimeDuration;
    @BindView(R.id.play_action) ImageButton mPlayBtn;
    @BindView(R.id.native_ad_call_to_action) Button nativeAdCallToAction;
    @BindView(R.id.native_ad_title) TextView nativeAdTitle;
    @BindView(R.id.native_ad_body) TextView nativeAdBody;
    @BindView(R.id.native_ad_media) MediaView nativeAdMedia;
    @BindView(R.id.ad_choices_container) LinearLayout adChoicesContainer;
    @BindView(R.id.change_sound_action) ImageButton mChangeVoiceBtn;
    @BindView(R.id.ads_view) View adsView;
    /**
     * A single instance, so the repeated registrations from phoneStateReceiver and the LISTEN_NONE
     * call in onDestroy all refer to the same listener.
     */
    private CallStateListener callStateListener = new CallStateListener();
    /**
     * Each phone-state broadcast registers callStateListener again, which pauses playback when the
     * phone rings.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };
    /**
     * Length of the loaded file in milliseconds, set in onPrepared; it stays 0 until a prepare
     * succeeds and also becomes the seek bar maximum.
     */
    private int duration = 0;
    private boolean showVoiceChanger = false;
    /**
     * Kept so onDestroy can dismiss a confirmation that is still open; the Cancel button clears
     * it.
     */
    private AlertDialog deleteDialog;
    private RenameDialog renameDialog;
    /**
     * Replaced by the new path after a rename, so delete, share and change-sound always act on the
     * current file name.
     */
    private String filePath;
    /**
     * Released and set to null in onDestroy, so nothing may use it after the activity is
     * destroyed.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler = new Handler();
    /**
     * Runs until handler.removeCallbacks removes it; if anything in the body throws, the repost is
     * skipped and the loop stops after logging.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int progress = mediaPlayer.getCurrentPosition();
                // Example: at 65000 ms of a 180000 ms file, unit_ms is filled with 1, 5 and then
                // 3, 0.
                String timeDisplay = formatTime(progress) + "/" + formatTime(duration);
                mTimeDuration.setText(timeDisplay);
                mSeekBar.setProgress(progress);
                handler.postDelayed(this, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Consumed once: onPrepared clears it after starting, so the reload after a rename does not
     * start playback by itself.
     */
    private boolean playOnPrepare;

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_effect_preview;
    }

    /**
     * Truncates to whole seconds but shows zero as one second. Example: 3725000 ms is 3725 s,
     * giving 1 hour and a 125 s remainder, so unit_hms gets 1, 2, 5; 999 ms becomes 1 s and
     * unit_ms gets 0, 1.
     */
    String formatTime(int millis) {
        int timeInSeconds = millis / 1000;
        if (timeInSeconds == 0) {
            timeInSeconds = 1;
        }
        String timeFormatted;

        int hours = timeInSeconds / 3600;
        if (hours > 0) {
            timeInSeconds = timeInSeconds % 3600;
            timeFormatted = getResources()
                .getString(R.string.unit_hms, hours, timeInSeconds / 60,
                    timeInSeconds % 60);
        } else {
            timeFormatted = getResources()
                .getString(R.string.unit_ms, timeInSeconds / 60, timeInSeconds % 60);
        }
        return timeFormatted;
    }

    /**
     * Schedules only the first tick 100 ms ahead; after that progressRunnable reposts itself.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 100L);
    }

    @OnClick(R.id.change_sound_action)
    void changeAction() {
        // Passes the current path, which may have changed through a rename, under the "file_path"
        // extra.
        Intent effectIntent = new Intent(this, EffectAcitivity.class);
        effectIntent.putExtra("file_path", filePath);
        startActivity(effectIntent);
        AnalyticsTracker.getInstance().logEvent("effect_prev_click_change_sound");
    }

    @OnClick(R.id.delete_action)
    void deleteAction() {
        // The dialog is not cancelable, so it closes only through its buttons; confirming deletes
        // the file through FileUtils and finishes, since nothing is left to preview.
        deleteDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.dl_delete_title))
            .setMessage(getString(R.string.dl_delete_message))
            .setNegativeButton(getString(R.string.dl_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    deleteDialog = null;
                }
            })
            .setPositiveButton(getString(R.string.dl_delete_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    File file = new File(filePath);
                    FileUtils.deleteFile(file);
                    finish();
                }
            })
            .create();
        deleteDialog.show();
        AnalyticsTracker.getInstance().logEvent("effect_prev_click_delete");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag becomes false only when the "first_rate_app" key already exists and isRated()
        // returns true; in every other case it is set to true.
        AppPreferences.getInstance().setFirstRateApp(!AppPreferences
            .getInstance().getPreferences().contains("first_rate_app")
            || !AppPreferences.getInstance().isRated());
        // Reads the extras before setupViews(), which uses filePath, showVoiceChanger and
        // playOnPrepare. Without a path the screen finishes and sets up nothing.
        readIntentExtras();
        if (!isFinishing()) {
            setupViews();
            loadNativeAd();
        }
        try {
            // A registration failure is only logged, and the screen works on without pausing for
            // calls.
            IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before dropping it, and the later removeCallbacks keeps
        // any pending tick from reading the released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        handler.removeCallbacks(progressRunnable);
        unregisterReceiver(phoneStateReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        AnalyticsTracker.getInstance().logEvent("effect_on_destroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground; onResume does not restart it,
        // so the user must press play again.
        pausePlayback();
        AnalyticsTracker.getInstance().logEvent("effect_on_pause");
    }

    /**
     * Left empty because the seek is applied only once the touch ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logEvent("effect_on_resume");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks during a drag so the runnable does not pull the thumb back to the
        // current position under the finger.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // The progress is a position in milliseconds because resetSeekDisplay set the seek bar
        // maximum to the duration.
        mediaPlayer.seekTo(seekBar.getProgress());
        startProgressUpdates();
    }

    @OnClick(R.id.play_action)
    void playAction() {
        // Toggles on the player state: pausing stops the ticks and shows the play icon, starting
        // shows the pause icon and starts the ticks.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mPlayBtn.setImageResource(R.drawable.ic_button_play);
            handler.removeCallbacks(progressRunnable);
            AnalyticsTracker.getInstance().logEvent("effect_prev_click_pause");
        } else {
            mediaPlayer.start();
            mPlayBtn.setImageResource(R.drawable.ic_button_pause);
            AppUtils.onPlaybackStarted(this);
            startProgressUpdates();
            AnalyticsTracker.getInstance().logEvent("effect_prev_click_start");
        }
    }

    @OnClick(R.id.rename_action)
    void renameAction() {
        // On success the listener stores the new path and reloads, which resets the player and
        // refreshes the name, size and location labels; playback is paused before the dialog
        // opens.
        renameDialog = new RenameDialog(this, filePath,
            new RenameDialog.RenameListener() {
                @Override
                public void onRenamed(String path) {
                    filePath = path;
                    loadAudioFile();
                }
            });
        pausePlayback();
        renameDialog.show();
        AnalyticsTracker.getInstance().logEvent("effect_prev_click_rename");
    }

    @OnClick(R.id.share_action)
    void shareAction() {
        try {
            File f = new File(filePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            shareIntent.setType("audio/*");
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_LONG).show();
        }
        AnalyticsTracker.getInstance().logEvent("effect_prev_click_share");
    }

    /**
     * Requests one native ad: on load it fills and shows the ad panel, on error it hides the
     * panel, and any exception during setup is only logged.
     */
    private void loadNativeAd() {
        try {
            AdSettings.addTestDevices(Arrays.asList(new String[] { "x", "x", "x" }));
            final NativeAd nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    AnalyticsTracker.getInstance().logEvent("effect_prev_click_ads");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The identity check makes the callback ignore any ad other than the one
                    // requested here.
                    if (nativeAd == ad) {
                        adsView.setVisibility(View.VISIBLE);
                        nativeAdTitle.setText(nativeAd.getAdTitle());
                        nativeAdBody.setText(nativeAd.getAdBody());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdMedia.setNativeAd(nativeAd);

                        // The media view height is two sevenths of the value from
                        // ScreenUtils.getScreenSize; multiplying first keeps precision, e.g. 1400
                        // gives 2800 / 7 = 400.
                        nativeAdMedia.getLayoutParams().height = ScreenUtils.getScreenSize(EffectPreviewActivity.this) * 2 / 7;

                        AdChoicesView adChoicesView = new AdChoicesView(EffectPreviewActivity.this, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdMedia);
                        // Only the title, call-to-action button and media view are registered as
                        // clickable; the body text is not.
                        nativeAd.registerViewForInteraction(adsView, clickableViews);
                        AnalyticsTracker.getInstance().logEvent("effect_prev_load_ads_success");
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adsView.setVisibility(View.INVISIBLE);
                    AnalyticsTracker.getInstance().logEvent("effect_prev_load_ads_error");
                }
            });
            nativeAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both player listeners are installed before loadAudioFile prepares the first file.
     */
    private void setupViews() {
        mToolbar.setTitle(getString(R.string.effect_preview_title));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mChangeVoiceBtn.setVisibility(showVoiceChanger ? View.VISIBLE : View.GONE);
        mSeekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is valid only after a successful prepare; resetSeekDisplay then
                // takes the seek bar range from it.
                duration = mediaPlayer.getDuration();
                if (playOnPrepare) {
                    mediaPlayer.start();
                    playOnPrepare = false;
                    mPlayBtn.setImageResource(R.drawable.ic_button_pause);
                    startProgressUpdates();
                }
                AppUtils.onPlaybackStarted(EffectPreviewActivity.this);
                resetSeekDisplay();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Shows the play icon again once the file has played to its end.
                mPlayBtn.setImageResource(R.drawable.ic_button_play);
                startProgressUpdates();
            }
        });
        loadAudioFile();
    }

    private void resetSeekDisplay() {
        // Writes the zero position as literal text because formatTime would turn 0 ms into one
        // second.
        mTimeDuration.setText("00:00/" + formatTime(duration));
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(0);
    }

    private void loadAudioFile() {
        try {
            // Resets the player, so the reload after a rename can set the new path, and prepares
            // synchronously. A failure is only logged, and the file name, size and location are
            // still shown.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File f = new File(filePath);
        // Everything before the last '/' is the folder, e.g. /a/b/c.m4a gives /a/b.
        String fileLocation = filePath.substring(0, filePath.lastIndexOf('/'));
        String fileSize = FileUtils.formatFileSize(f.length());
        mFileName.setText(f.getName());
        mFileSize.setText(fileSize);
        mFileLocation.setText(fileLocation);
    }

    /**
     * finish() only marks the activity as finishing, so the other extras are still read and
     * onCreate checks isFinishing() to skip setup.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        if (filePath == null || filePath.length() == 0) {
            finish();
        }
        showVoiceChanger = intent.getBooleanExtra("show_voice_changer", false);
        playOnPrepare = intent.getBooleanExtra("play", false);
    }

    /**
     * Does nothing unless playing, so onPause, rename and the call listener can call it in any
     * player state.
     */
    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mPlayBtn.setImageResource(R.drawable.ic_button_play);
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Pauses playback for CALL_STATE_RINGING and CALL_STATE_OFFHOOK. Any other state leaves
     * playback as it is.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        @SuppressWarnings("fallthrough")
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pausePlayback();
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
