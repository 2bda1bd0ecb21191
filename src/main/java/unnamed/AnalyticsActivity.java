/*
 * Base activity that sets up each screen in onCreate. It first removes the title bar. It then
 * fetches the Firebase Analytics instance; if that fails, the error is printed and analytics stays
 * null. Next it installs the subclass's content from getContentLayout and binds ButterKnife. Last,
 * it records the display size in screenSize. logEvent forwards an event only when the analytics
 * instance was obtained.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsActivity extends AppCompatActivity {

	protected Point screenSize;

	private FirebaseAnalytics analytics;

	private void initContentView() {
		// getContentLayout may return an Integer layout id or a View. Any exception here is
		// replaced by UnsupportedOperationException naming the subclass, and the original is
		// dropped; that includes the ClassCastException raised for any other type.
		Object layout = getContentLayout();
		try {
			if (layout instanceof Integer)
				setContentView((Integer) layout);
			else
				setContentView((View) layout);
		}
		catch (Exception e) {
			throw new UnsupportedOperationException("Unsupported: " + getClass().getName());
		}

		// Binding runs after the content view is set, so the annotated views can be found.
		ButterKnife.bind(this);
	}

	public abstract Object getContentLayout();

	public void logEvent(String name, Bundle bundle) {
		// When getInstance threw in onCreate, analytics is null and events are silently dropped.
		if (analytics != null)
			analytics.logEvent(name, bundle);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, which is why this precedes
		// initContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			analytics = FirebaseAnalytics.getInstance(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		initContentView();

		Display display = getWindowManager().getDefaultDisplay();
		// screenSize is null until this point, so subclasses can rely on it only after
		// super.onCreate returns.
		screenSize = new Point();
		display.getSize(screenSize);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
}
