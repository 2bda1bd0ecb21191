/*
 * Holds one FirebaseAnalytics wrapper in a static field. init must run before getInstance, which
 * returns null until then, and logEvent sends a bare event name with no parameters.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * One place for the screens' analytics events; created by the Application.
 */
public final class AnalyticsTracker {

	private static AnalyticsTracker instance;

	private final FirebaseAnalytics analytics;

	private AnalyticsTracker(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	public static void init(Context context) {
		instance = new AnalyticsTracker(context);
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void logEvent(String name) {
		analytics.logEvent(name, null);
	}
}
