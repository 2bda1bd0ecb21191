/*
 * Runs the main screen, which records microphone audio to an MP3 file, opens a picked audio file
 * for effects, and checks remote config for a newer app version. A record tap sets up the
 * recording UI and starts a background thread (run), which opens the recorder, encodes 16-bit mono
 * PCM through SimpleLame and writes the result to the record file. After each written chunk the
 * thread posts message 0, which updates the clock and progress ring on the UI thread. On failure
 * it posts message 1. onRecordFinished is the UI's stop path: it clears isRecording, which the
 * thread's loop polls, then releases the recorder, resets the views and opens the effect screen.
 * isRecording and audioRecord are shared between the UI thread and the record thread.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidrocker.voicechanger.SimpleLame;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.nononsenseapps.filepicker.Utils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quaveza.voicechanger.recorder.R;
import com.quaveza.voicechanger.recorder.VoiceChangerApplication;
import com.quaveza.voicechanger.recorder.dialog.DialogUpdate;
import com.quaveza.voicechanger.recorder.widget.DonutProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.FileUtils;
import unnamed.RateDialog;

/**
 * Implements Runnable so that the activity itself is the body of the record thread.
 */
public class MainActivity extends BaseActivity implements Runnable {

	@BindView(R.id.btn_record)
	ImageView mBtnRecord;

	@BindView(R.id.circle1)
	View circle1;

	@BindView(R.id.circle2)
	View circle2;

	@BindView(R.id.circle3)
	View circle3;

	@BindView(R.id.view_anim)
	View viewAnim;

	@BindView(R.id.layout_guide)
	View mLayoutGuide;

	@BindView(R.id.record_progress)
	DonutProgress mDonutProgress;

	@BindView(R.id.time_record)
	TextView mTvTimeRecord;

	@BindView(R.id.layout_button_action)
	FrameLayout layoutActionRecord;

	/**
	 * Only the record thread sets this to true, once startRecording succeeds. onRecordFinished
	 * clears it, and the read loop in run stops when it sees false.
	 */
	private boolean isRecording = false;

	private RateDialog rateDialog;

	/**
	 * Created on the record thread. releaseAudioRecord stops, releases and clears it on the UI
	 * thread while holding the activity's lock.
	 */
	private AudioRecord audioRecord;

	private Thread recordThread;
	/**
	 * Wall-clock milliseconds, set in startRecordingUi. updateRecordingTime subtracts it to get
	 * the elapsed time.
	 */
	private long recordStartTime;
	private AlertDialog errorDialog;

	private FirebaseRemoteConfig remoteConfig;
	/**
	 * The handler is built during construction on the main thread, so messages sent from the
	 * record thread run their UI work on the main thread. Message 0 is a progress tick. Message 1
	 * stops recording and shows the "not initialised" error.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					updateRecordingTime();
					break;
				case 1:
					onRecordFinished();
					DialogUtils.createMessageDialog(MainActivity.this, getString(R.string.dl_error_title), getString(R.string.record_not_init)).show();
					break;
			}
			return false;
		}
	});

	/**
	 * Called from the record thread to hand work to the handler above. It takes a pooled message
	 * rather than allocating a new one.
	 */
	private void sendMessage(int what) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	/**
	 * Fades the view from opaque to transparent and back again, forever. A 700 ms duration gives
	 * one fade-out-and-in cycle every 1400 ms. Only clearAnimation in onRecordFinished stops it.
	 */
	private void startBlinkAnimation(View view, int durationMillis) {
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(durationMillis);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}

	/**
	 * Fetches remote config and, only when the fetch succeeds, activates the values and runs
	 * checkForUpdate. Any exception thrown while setting up is printed and ignored, so a config
	 * failure never blocks the screen.
	 */
	private void initRemoteConfig() {
		try {
			FirebaseCrash.log("Check for update");
			remoteConfig = FirebaseRemoteConfig.getInstance();
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
					.setDeveloperModeEnabled(false)
					.build();
			remoteConfig.setConfigSettings(configSettings);
			remoteConfig.setDefaults(R.xml.remote_config_defaults);

			// 28800 seconds is an 8-hour cache. Developer mode is switched off just above, so the
			// zero-expiry branch is not taken with these settings.
			long cacheExpiration = 28800;
			if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
				cacheExpiration = 0;
			}

			Task<Void> fetch = remoteConfig.fetch(cacheExpiration);
			fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						remoteConfig.activateFetched();
						checkForUpdate();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * Opens the update screen only when the remote "app_version" is strictly greater than the
	 * installed version code. An equal or lower value does nothing.
	 */
	protected void checkForUpdate() {
		try {
			long versionServer = remoteConfig.getLong("app_version");
			if (versionServer > AppUtils.getVersionCode(this)) {
				startActivity(new Intent(this, DialogUpdate.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private void updateRecordingTime() {
		long currentTimeMillis = System.currentTimeMillis() - recordStartTime;
		long currentTimeInSeconds = currentTimeMillis / 1000;
		if (currentTimeInSeconds >= 30 * 60) {
			onRecordFinished();
			return;
		}
		int progress = (int) (1000 * currentTimeMillis / (30 * 60 * 1000));
		String text = String.format("%02d:%02d", currentTimeInSeconds / 60, currentTimeInSeconds % 60);
		mTvTimeRecord.setText(text);
		mDonutProgress.setProgress(progress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2017 && resultCode == RESULT_OK) {
			try {
				Uri uri = data.getData();
				File file = Utils.getFileForUri(uri);
				long size = file.length();
				long sizeInMb = size / (1024 * 1024); //MB
				if (sizeInMb > 15) {
					//Neu >= 16mb se khong cho chon.
					errorDialog = DialogUtils.createMessageDialog(this, getString(R.string.dl_error_title), getString(R.string.error_pick_file));
					errorDialog.show();
					return;
				}
				Intent intent = new Intent(this, EffectAcitivity.class);
				// The effect screen receives the chosen file under the "file_path" extra.
				intent.putExtra("file_path", file.getPath());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isBackPressedOnce = false;

	@Override
	public void onBackPressed() {
		if (isBackPressedOnce) {
			super.onBackPressed();
		} else {
			isBackPressedOnce = true;
			Toast.makeText(this, getString(R.string.message_back), Toast.LENGTH_SHORT).show();
			VoiceChangerApplication.runDelayed(new Runnable() {
				@Override
				public void run() {
					isBackPressedOnce = false;
				}
			}, 2000L);
		}
	}

	/**
	 * Reached from the stop tap, from the 30-minute limit and from error message 1. Clearing
	 * isRecording ends the record loop. The effect screen is opened without extras, and only when
	 * a recording was running, so a failed start or a repeated call opens none.
	 */
	private void onRecordFinished() {
		// The flag is read before it is cleared, so that the effect screen opens only if a
		// recording was actually running.
		boolean wasRecording = isRecording;
		isRecording = false;
		// Runs after isRecording is cleared, so the record thread's loop can end.
		releaseAudioRecord();
		mBtnRecord.setImageResource(R.drawable.ic_start_off);

		mTvTimeRecord.setVisibility(View.INVISIBLE);
		mDonutProgress.setVisibility(View.INVISIBLE);

		circle1.clearAnimation();
		circle2.clearAnimation();
		circle3.clearAnimation();
		viewAnim.setVisibility(View.INVISIBLE);
		mDonutProgress.setProgress(0);
		if (wasRecording) {
			Intent intent = new Intent(this, EffectAcitivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.getInstance().logEvent("main_on_create");
		initViews();
		initRemoteConfig();
	}

	private void initViews() {
		// The guide overlay stays visible until the first record tap clears the first-guide
		// preference.
		mLayoutGuide.setVisibility(AppPreferences.getInstance().isFirstGuide() ? View.VISIBLE : View.GONE);

		// A max of 1000 matches the 0..1000 progress scale computed in updateRecordingTime.
		mDonutProgress.setMax(1000);
		// Posting the task lets it run after layout, when layoutActionRecord has a measured
		// height. The ring is then made square at that height.
		mDonutProgress.post(new Runnable() {
			@Override
			public void run() {
				int width = layoutActionRecord.getHeight();
				mDonutProgress.getLayoutParams().width = width;
				mDonutProgress.getLayoutParams().height = width;
				mDonutProgress.requestLayout();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		// Stops and releases any recorder still open, and interrupts the record thread, before the
		// activity goes away.
		releaseAudioRecord();
		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog = null;
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().logEvent("main_on_pause");
	}

	@OnClick(R.id.btn_record)
	void onRecord() {
		// Taps that AppUtils reports as blocked are dropped. Any tap that gets past this check
		// also hides the guide overlay for good.
		if (AppUtils.isClickBlocked()) {
			return;
		}
		AppPreferences.getInstance().setFirstGuide(false);
		mLayoutGuide.setVisibility(View.GONE);
		if (isRecording) {
			onRecordFinished();
			AnalyticsTracker.getInstance().logEvent("main_click_stop_record");
		} else {
			startRecordingUi();
			AnalyticsTracker.getInstance().logEvent("main_click_start_record");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The rate dialog shows once, because the preference is cleared right after it is
			// shown.
			if (AppPreferences.getInstance().isFirstRateApp()) {
				rateDialog = new RateDialog(this);
				rateDialog.show();
				AppPreferences.getInstance().setFirstRateApp(false);
			}
			AnalyticsTracker.getInstance().logEvent("main_on_resume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refused while recording. The extras ask the picker for a single file, no folder creation and
	 * file mode, starting at external storage. The result comes back under request code 2017.
	 */
	@OnClick(R.id.open_file_audio)
	void openFileAudioFromFolder() {
		if (isRecording) {
			Toast.makeText(this, getString(R.string.recording_message), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, MusicFilePickerActivity.class);
		intent.putExtra(MusicFilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
		intent.putExtra(MusicFilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
		intent.putExtra(MusicFilePickerActivity.EXTRA_MODE, MusicFilePickerActivity.MODE_FILE);
		intent.putExtra(MusicFilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

		// Request code 2017 must match the check in onActivityResult.
		startActivityForResult(intent, 2017);

		AnalyticsTracker.getInstance().logEvent("main_click_choose_file_audio");
	}

	/**
	 * Like the file picker, this is refused while recording. Otherwise it opens the saved-effects
	 * screen.
	 */
	@OnClick(R.id.open_file_save)
	void openFileAudioSave() {
		if (isRecording) {
			Toast.makeText(this, getString(R.string.recording_message), Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, AudioEffectSaveActivity.class);
			startActivity(intent);
			AnalyticsTracker.getInstance().logEvent("main_click_save_file_audio");
		}
	}

	private void startRecordingUi() {
		// Only the UI and the start time are set here. isRecording stays false until the thread
		// has the recorder running.
		mTvTimeRecord.setVisibility(View.VISIBLE);
		mDonutProgress.setVisibility(View.VISIBLE);
		viewAnim.setVisibility(View.VISIBLE);
		startBlinkAnimation(circle1, 700);
		startBlinkAnimation(circle2, 700);
		startBlinkAnimation(circle3, 700);
		mBtnRecord.setImageResource(R.drawable.ic_start_on);
		recordStartTime = System.currentTimeMillis();

		recordThread = new Thread(this);
		recordThread.start();
	}

	/**
	 * The null check sits outside the lock, and the field is always cleared inside it, even if
	 * stop or release throws. onRecordFinished and onDestroy can both call this, and a second call
	 * finds both fields null and does nothing.
	 */
	private void releaseAudioRecord() {
		if (audioRecord != null) {
			synchronized (this) {
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioRecord = null;
			}
		}
		if (recordThread != null) {
			recordThread.interrupt();
			recordThread = null;
		}
	}

	/**
	 * Record thread body. getMinBufferSize returns a negative error code on failure. The recorder
	 * is given twice the minimum buffer. A recorder that fails to construct or stays uninitialised
	 * is dropped, which leads to message 1, as does a record file that can't be opened. The thread
	 * works on its own reference to the recorder, since releaseAudioRecord clears the field.
	 */
	@Override
	public void run() {
		// The return value is a size in bytes. Below it is also used as the length of the short
		// sample buffer.
		int readSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A new recorder is built only if none exists yet.
		if ((readSize >= 0) && (audioRecord == null)) {
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						44100, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						(readSize * 2));
			} catch (Exception e) {
				audioRecord = null;
			}
			if ((audioRecord != null)
					&& (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED)) {
				audioRecord = null;
			}
		}

		AudioRecord recorder = audioRecord;
		if (recorder != null) {
			short[] buffer = new short[readSize];
			// The MP3 output buffer holds 7200 bytes plus four bytes per sample. For a readSize of
			// 3584 that is 7200+14336 = 21536 bytes.
			byte[] mp3buffer = new byte[7200 + buffer.length * 2 * 2];
			FileOutputStream os = null;
			try {
				File file = new File(FileUtils.getRecordFilePath(this));
				// Any earlier record file is deleted and created again, so each recording replaces
				// the last one.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				os = new FileOutputStream(file);

				String manufacturer = Build.MANUFACTURER;
				int sampleRate = recorder.getSampleRate();
				// Falls back to 44100 Hz when the recorder reports a negative sample rate.
				if (sampleRate < 0) {
					sampleRate = 44100;
				}
				// Sony devices are encoded with the recorder's own channel count, others as mono
				if (manufacturer != null && manufacturer.toLowerCase().startsWith("sony")) {
					SimpleLame.init(sampleRate, recorder.getChannelCount(), sampleRate, 32);
				} else {
					SimpleLame.init(sampleRate, 1, sampleRate, 32);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				sendMessage(1);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				sendMessage(1);
				return;
			}
			// If startRecording throws, message 1 is posted and isRecording stays false. The loop
			// is then skipped, but the encoder is still flushed and closed.
			try {
				recorder.startRecording();
				isRecording = true;
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(1);
			}

			// The urgent-audio priority applies only to this record thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			// Each pass reads up to buffer.length samples, passes the same buffer to the encoder
			// as both channels, writes the encoded bytes and posts a tick. A negative read or
			// encode result, or a failed write, breaks out of the loop.
			while (isRecording) {
				try {
					int samplesRead = recorder.read(buffer, 0, buffer.length);
					if (samplesRead >= 0) {
						int encoded = SimpleLame.encode(buffer, buffer, samplesRead, mp3buffer);
						if (encoded >= 0) {
							os.write(mp3buffer, 0, encoded);
							sendMessage(0);
							continue;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			// Encodes the samples still held by the encoder and writes them before the stream is
			// closed. Write or close errors post message 1.
			int bytesFlushed = SimpleLame.flush(mp3buffer);
			try {
				os.write(mp3buffer, 0, bytesFlushed);
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(1);
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				sendMessage(1);
			}
			SimpleLame.close();
			return;
		}
		// Reached when no recorder could be created or initialised.
		sendMessage(1);
	}
}
