package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public final class DialogUtils {

	/**
	 * A dialog with a title, a message and an OK button that closes it. The caller shows it.
	 */
	public static AlertDialog createMessageDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
