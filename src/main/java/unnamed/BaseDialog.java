/*
 * Base for AlertDialog-backed dialogs whose view comes from createContentView. show and dismiss
 * post their work to the UI thread, so the context must be an Activity. The dialog is built on the
 * first show and reused until dismiss clears it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public abstract class BaseDialog {

	private Context context;

	protected AlertDialog.Builder builder;
	protected AlertDialog dialog;

	public BaseDialog(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		// Called from the constructor, before any subclass field is assigned, so overrides must
		// not depend on subclass state.
		builder.setCancelable(isCancelable());
	}

	protected boolean isCancelable() {
		return true;
	}

	public BaseDialog show() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The view is set on the builder on every show, but only a newly created
					// dialog uses it; a dialog kept from an earlier show keeps its old view.
					builder.setView(createContentView());

					if (dialog == null) {
						dialog = builder.create();
						dialog.setCancelable(isCancelable());
						dialog.setCanceledOnTouchOutside(isCancelable());
					}

					dialog.show();
				}
				catch (Exception e) {
				}
			}
		});

		return this;
	}

	public BaseDialog dismiss() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					// Clearing the reference makes the next show build a fresh dialog with a new
					// content view.
					dialog = null;
				}
			}
		});

		return this;
	}

	protected abstract View createContentView();

	public Context getContext() {
		return context;
	}
}
