/*
 * List adapter over the files in the save directory, each row titled by its file name. Tapping a
 * row, or choosing Play in its popup menu, opens EffectPreviewActivity on that file. Share sends
 * the file to other apps. Delete asks for confirmation, then removes the file and its row and
 * refreshes the empty view. The host context must be an AudioEffectSaveActivity because of that
 * cast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveza.voicechanger.recorder.R;
import com.quaveza.voicechanger.recorder.activity.AudioEffectSaveActivity;
import com.quaveza.voicechanger.recorder.activity.EffectPreviewActivity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SavedAudioAdapter extends GenericArrayAdapter<String> {

	/**
	 * Scratch list that loadFiles fills. Its elements are copied into the adapter's items, so
	 * clearing it later does not change the rows shown.
	 */
	private List<String> paths = new ArrayList<>(0);
	private LayoutInflater inflater;

	public SavedAudioAdapter(Context context) {
		super(context, R.layout.sound_save_item);

		inflater = LayoutInflater.from(context);
		// Loads the directory right away, so the list is filled as soon as the adapter exists.
		loadFiles();
	}

	private void openPreview(String path) {
		Intent playerIntent = new Intent(getContext(), EffectPreviewActivity.class);
		playerIntent.putExtra("path", path);
		// Extras read by EffectPreviewActivity: the file path plus two flags set to true.
		playerIntent.putExtra("play", true);
		playerIntent.putExtra("show_voice_changer", true);
		getContext().startActivity(playerIntent);
	}

	public void loadFiles() {
		paths.clear();

		File saveDirectory = new File(FileUtils.getSaveDirectory(getContext()));
		// listFiles returns null when the directory cannot be listed. Sorting then throws, the
		// catch prints it, and the adapter keeps its earlier rows.
		File[] fileArray = saveDirectory.listFiles();
		try {
			// First orders files newest first by modification time.
			Arrays.sort(fileArray, new Comparator<File>() {
				int compareByModified(File f1, File f2) {
					return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
				}

				public int compareFiles(File f1, File f2) {
					return compareByModified(f1, f2);
				}

				@Override
				public int compare(File lhs, File rhs) {
					return compareFiles(lhs, rhs);
				}
			});

			// Only regular files are kept; subdirectories are skipped.
			for (File f : fileArray) {
				if (f.isFile()) {
					paths.add(f.getAbsolutePath());
				}
			}

			// Re-sorts by full path in descending collator order for the default locale, which
			// replaces the date order. Collections.sort is stable, so only paths that compare
			// equal keep newest-first order. For example, "/d/a.mp3" and "/d/b.mp3" end up as b
			// then a.
			Collections.sort(paths, new Comparator<String>() {
				int compareNames(String s1, String s2) {
					if (s1 != null && s2 != null) {
						Collator collator = Collator.getInstance(Locale.getDefault());
						return -collator.compare(s1, s2);
					}
					else {
						// Unreached for these paths, since getAbsolutePath never returns null.
						return 0;
					}
				}

				public int compareStrings(String s1, String s2) {
					return compareNames(s1, s2);
				}

				@Override
				public int compare(String lhs, String rhs) {
					return compareStrings(lhs, rhs);
				}
			});

			// After the clear, items is empty, so addAllItems adds every path; with an empty
			// directory nothing is added and the list shows no rows.
			clearItems();
			addAllItems(paths);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutResource(), null, false);
		}

		final String path = getItem(position);
		// The title is the text after the last '/', extension included.
		final String title = path.substring(path.lastIndexOf('/') + 1);

		final TextView name = (TextView) ViewUtils.findView(convertView, R.id.effect_name);
		ImageView actionButton = (ImageView) ViewUtils.findView(convertView, R.id.action_button);
		name.setText(title);

		// Each bind installs a new handler, so a recycled row's menu acts on its current path.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getContext(), v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.save_ad_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.action_play: {
								openPreview(path);
								AnalyticsTracker.getInstance().logEvent("audio_save_click_play");
								break;
							}
							case R.id.action_share: {
								try {
									File saveFile = new File(path);
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									// Any exception while building or starting the share intent
									// shows a toast; the share event is logged either way.
									shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
									shareIntent.setType("audio/*");
									getContext().startActivity(shareIntent);
								}
								catch (Exception e) {
									Toast.makeText(getContext(), getContext().getString(R.string.share_error), Toast.LENGTH_LONG).show();
								}

								AnalyticsTracker.getInstance().logEvent("audio_save_click_share");
								break;
							}
							case R.id.action_delete: {
								// Not cancelable, so only the two buttons close it.
								AlertDialog dialog = new AlertDialog.Builder(getContext()).setCancelable(false).setTitle(getContext().getString(R.string.dl_delete_title))
								        .setMessage(getContext().getString(R.string.dl_delete_message))
								        .setNegativeButton(getContext().getString(R.string.dl_cancel), new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) {
										        dialog.dismiss();
									        }
								        }).setPositiveButton(getContext().getString(R.string.dl_delete_ok), new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) {
										        // The file is deleted first, then the matching path
										        // is removed from the rows. The hosting
										        // AudioEffectSaveActivity then refreshes its empty
										        // view.
										        FileUtils.deleteFile(new File(path));
										        removeItem(path);
										        ((AudioEffectSaveActivity) getContext()).updateEmptyView();
									        }
								        }).create();
								dialog.show();
								AnalyticsTracker.getInstance().logEvent("audio_save_click_delete");
								break;
							}
						}
						// Reports every menu item as handled, including ids not matched above.
						return true;
					}
				});

				popup.show();
			}
		});

		// Tapping the row opens the preview like Play but logs no analytics event.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPreview(path);
			}
		});

		return convertView;
	}
}
