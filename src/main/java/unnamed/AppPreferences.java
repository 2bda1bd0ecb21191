/*
 * Lazily created singleton over one private SharedPreferences file. It holds four boolean flags
 * about rating the app, the first start and the first guide. Every setter writes through apply.
 * The rating flags default to false and the first-start and first-guide flags default to true, so
 * a fresh install counts as first run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaveza.voicechanger.recorder.VoiceChangerApplication;

public final class AppPreferences {

	private static AppPreferences instance;
	private SharedPreferences preferences;

	private AppPreferences() {
		// The first getInstance call needs VoiceChangerApplication.getInstance() to already return
		// the application.
		preferences = VoiceChangerApplication.getInstance().getSharedPreferences("voice_changer_pref", Context.MODE_PRIVATE);
	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}

		return instance;
	}

	public void setRated(boolean rated) {
		// apply writes to disk in the background, but a read from the same SharedPreferences right
		// away already sees the new value.
		preferences.edit().putBoolean("rate_app", rated).apply();
	}

	public void setFirstRateApp(boolean firstRateApp) {
		preferences.edit().putBoolean("first_rate_app", firstRateApp).apply();
	}

	public boolean isFirstRateApp() {
		return preferences.getBoolean("first_rate_app", false);
	}

	public void setFirstStart(boolean firstStart) {
		preferences.edit().putBoolean("first_start", firstStart).apply();
	}

	public boolean isRated() {
		return preferences.getBoolean("rate_app", false);
	}

	public void setFirstGuide(boolean first) {
		preferences.edit().putBoolean("first_guide", first).apply();
	}

	public boolean isFirstStart() {
		// Defaults to true, so this reports a first start until setFirstStart(false) has been
		// stored.
		return preferences.getBoolean("first_start", true);
	}

	public boolean isFirstGuide() {
		return preferences.getBoolean("first_guide", true);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}
}
