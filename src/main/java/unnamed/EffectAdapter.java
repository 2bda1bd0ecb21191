/*
 * List adapter of voice effects loaded from the effects string array. Each row shows the effect
 * name and an icon picked by position. Its play button shows the stop image only on the row equal
 * to playingPosition, and it also has a save button. Both buttons forward clicks to the
 * EffectActionListener with the effect name and position. The caller sets the playing state and
 * must refresh the list for it to appear.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveza.voicechanger.recorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectAdapter extends GenericArrayAdapter<String> {

	private EffectActionListener listener;
	/**
	 * Copy of the resource array, in order; an index into it is the position that setEffectIcon
	 * maps to an icon.
	 */
	private List<String> effectNames = new ArrayList<>();
	/**
	 * -1 means no row is playing, so every row shows the start image.
	 */
	private int playingPosition = -1;
	private LayoutInflater inflater;

	public EffectAdapter(Context context) {
		super(context, R.layout.sound_effect_item);

		inflater = LayoutInflater.from(context);
		// The array order fixes the positions, so reordering the resource without changing
		// setEffectIcon gives rows the wrong icons.
		Collections.addAll(effectNames, context.getResources().getStringArray(R.array.effects));
		addAllItems(effectNames);
	}

	/**
	 * Maps positions 0 to 30 to icons. Any other position leaves the ImageView untouched, so a
	 * recycled row keeps the icon of the row it last showed.
	 */
	private synchronized void setEffectIcon(ImageView iconView, int position) {
		switch (position) {
			case 0: {
				iconView.setImageResource(R.drawable.ic_normal);
				break;
			}
			case 1: {
				iconView.setImageResource(R.drawable.ic_robot);
				break;
			}
			case 2: {
				iconView.setImageResource(R.drawable.ic_chipmunk);
				break;
			}
			case 3: {
				iconView.setImageResource(R.drawable.ic_child);
				break;
			}
			case 4: {
				iconView.setImageResource(R.drawable.ic_old_man);
				break;
			}
			case 5: {
				iconView.setImageResource(R.drawable.ic_martian);
				break;
			}
			case 6: {
				iconView.setImageResource(R.drawable.ic_chorus);
				break;
			}
			case 7: {
				iconView.setImageResource(R.drawable.ic_bee);
				break;
			}
			case 8: {
				iconView.setImageResource(R.drawable.ic_foreigner);
				break;
			}
			case 9: {
				iconView.setImageResource(R.drawable.ic_nervous);
				break;
			}
			case 10: {
				iconView.setImageResource(R.drawable.ic_drunk);
				break;
			}
			case 11: {
				iconView.setImageResource(R.drawable.ic_valley);
				break;
			}
			case 12: {
				iconView.setImageResource(R.drawable.ic_church);
				break;
			}
			case 13: {
				iconView.setImageResource(R.drawable.ic_telephone);
				break;
			}
			case 14: {
				iconView.setImageResource(R.drawable.ic_under_water);
				break;
			}
			case 15: {
				iconView.setImageResource(R.drawable.ic_twisted_tongue);
				break;
			}
			case 16: {
				iconView.setImageResource(R.drawable.ic_duck);
				break;
			}
			case 17: {
				iconView.setImageResource(R.drawable.ic_creepy_movie);
				break;
			}
			case 18: {
				iconView.setImageResource(R.drawable.ic_devil);
				break;
			}
			case 19: {
				iconView.setImageResource(R.drawable.ic_big_robot);
				break;
			}
			case 20: {
				iconView.setImageResource(R.drawable.ic_mini_robot);
				break;
			}
			case 21: {
				iconView.setImageResource(R.drawable.ic_alien);
				break;
			}
			case 22: {
				iconView.setImageResource(R.drawable.ic_giant);
				break;
			}
			case 23: {
				iconView.setImageResource(R.drawable.ic_fan);
				break;
			}
			case 24: {
				iconView.setImageResource(R.drawable.ic_big_aliean);
				break;
			}
			case 25: {
				iconView.setImageResource(R.drawable.ic_hoarse);
				break;
			}
			case 26: {
				iconView.setImageResource(R.drawable.ic_chorus_2);
				break;
			}
			case 27: {
				iconView.setImageResource(R.drawable.ic_woman);
				break;
			}
			case 28: {
				iconView.setImageResource(R.drawable.ic_helium);
				break;
			}
			case 29: {
				iconView.setImageResource(R.drawable.ic_hexafluoride);
				break;
			}
			case 30: {
				iconView.setImageResource(R.drawable.ic_monster);
				break;
			}
		}
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	public void setPlayingPosition(int playingPosition) {
		// Does not notify the adapter; the caller must call notifyDataSetChanged for the play and
		// stop images to change.
		this.playingPosition = playingPosition;
	}

	public void setListener(EffectActionListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent and reused through convertView afterwards.
			convertView = inflater.inflate(getLayoutResource(), null, false);
		}

		// name and position are captured as finals for the click handlers. Both handlers are
		// replaced on every bind, so a recycled row reports its current item.
		final String name = getItem(position);
		TextView nameView = (TextView) ViewUtils.findView(convertView, R.id.effect_name);
		ImageView effectIcon = (ImageView)ViewUtils.findView(convertView, R.id.effect_icon);
		ImageView action = (ImageView) ViewUtils.findView(convertView, R.id.play_btn);
		ImageView save = (ImageView) ViewUtils.findView(convertView, R.id.save_btn);
		nameView.setText(name);

		// Every row except the playing one is reset to the start image, so recycled rows never
		// keep a stale stop image.
		if (playingPosition == position) {
			action.setImageResource(R.drawable.btn_stop_selector);
		}
		else {
			action.setImageResource(R.drawable.btn_start_selector);
		}

		setEffectIcon(effectIcon, position);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, clicks do nothing.
				if (listener != null) {
					listener.onSaveClick(name, position);
				}
			}
		});

		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPlayClick(name, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Callbacks from row buttons, given the effect name and its position in the list.
	 */
	public interface EffectActionListener {

		void onSaveClick(String title, int pos);

		void onPlayClick(String title, int pos);
	}
}
