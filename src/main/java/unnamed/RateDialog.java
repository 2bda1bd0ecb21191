/*
 * Rating prompt drawn from the dl_rate layout over a transparent window background. The later
 * button logs a cancel event and closes the dialog. The rate-now button opens the store page for
 * this app's package, stores the rated flag, logs an event and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.quaveza.voicechanger.recorder.R;

public class RateDialog extends Dialog {

	public RateDialog(Context context) {
		super(context);

		// Clears the default window background so only the layout's own drawing is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dl_rate);

		findViewById(R.id.rate_late).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().logEvent("user_cancel_rate");
				dismiss();
			}
		});

		findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openPlayStore(getContext(), getContext().getPackageName());
				// Stored after the store is opened, so AppPreferences.isRated reports true from
				// here on.
				AppPreferences.getInstance().setRated(true);

				AnalyticsTracker.getInstance().logEvent("user_rate");
				dismiss();
			}
		});
	}
}
