/*
 * Dialog that renames a file in place. It prefills the field with the current file name and brings
 * up the keyboard. On OK, it adds ".mp3" when the name lacks it, refuses to overwrite an existing
 * file, and renames within the same directory. It then passes the resulting path to the
 * RenameListener and closes. An empty name leaves the dialog open.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.quaveza.voicechanger.recorder.R;

import java.io.File;

public class RenameDialog extends BaseDialog {

	/**
	 * Updated after a successful rename, so showing the dialog again starts from the new path.
	 */
	private String filePath;

	private MaterialEditText nameInput;
	private InputMethodManager inputMethodManager;
	private RenameListener listener;

	public RenameDialog(Context context, String filePath, RenameListener listener) {
		super(context);
		this.filePath = filePath;
		this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.listener = listener;
	}

	@Override
	protected View createContentView() {
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dl_rename, null);

		nameInput = (MaterialEditText) ViewUtils.findView(dialogView, R.id.txt_playlist_name);
		nameInput.setFocusable(true);
		nameInput.setFocusableInTouchMode(true);
		nameInput.requestFocus();
		// Posted so the keyboard request runs after the field has been attached and focused.
		nameInput.post(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(nameInput, 0);
			}
		});

		final File originalFile = new File(filePath);
		// Prefilled with the full name, extension included.
		nameInput.setText(originalFile.getName());

		ViewUtils.findView(dialogView, R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ViewUtils.findView(dialogView, R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = nameInput.getText().toString();
				// An empty name does nothing and the dialog stays open.
				if (!TextUtils.isEmpty(newName)) {
					// The check is case-sensitive. For example, "clip" becomes "clip.mp3", and
					// "clip.MP3" becomes "clip.MP3.mp3".
					if (!newName.endsWith(".mp3")) {
						newName += ".mp3";
					}

					// Keeps the directory up to the last '/'; filePath must contain a '/', or
					// substring throws.
					String newFilePath = filePath.substring(0, filePath.lastIndexOf('/')) + "/" + newName;
					File newFile = new File(newFilePath);
					// When the target name is taken, only a toast is shown; nothing is renamed and
					// the dialog stays open.
					if (newFile.exists()) {
						Toast.makeText(getContext(), R.string.file_overritten_confirm, Toast.LENGTH_LONG).show();
					}
					else {
						// If renameTo fails, a toast says so, filePath is unchanged and the
						// listener receives the old path.
						if (originalFile.renameTo(newFile)) {
							filePath = newFilePath;
						} else {
							Toast.makeText(getContext(), R.string.rename_error, Toast.LENGTH_LONG).show();
						}

						if (listener != null) {
							listener.onRenamed(filePath);
						}

						dismiss();
					}
				}
			}
		});

		return dialogView;
	}

	public interface RenameListener {

		void onRenamed(String newFilePath);
	}
}
