package unnamed;

import android.content.Context;

public final class ScreenUtils {

	/**
	 * The screen's height in pixels, for example 1920 on a 1080x1920 phone.
	 */
	public static int getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
