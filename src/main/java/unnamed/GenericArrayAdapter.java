/*
 * BaseAdapter holding a list of T and showing each item's text in a TextView. Adds, removes and
 * clears run under lock and then notify observers. Each mutation picks backingItems when it is
 * non-null and items otherwise. backingItems is never assigned in this class, so every mutation
 * and every read here goes to items.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class GenericArrayAdapter<T> extends BaseAdapter {

	private final Object lock = new Object();
	private Context context;
	private List<T> items;
	private ArrayList<T> backingItems;
	private int layoutResource;
	private int dropDownResource;
	/**
	 * 0 means the inflated row root is itself the TextView; the only constructor always passes 0.
	 */
	private int textViewResourceId = 0;
	/**
	 * Nothing in this class sets it to false, so every add, remove and clear triggers
	 * notifyDataSetChanged.
	 */
	private boolean notifyOnChange = true;
	private LayoutInflater inflater;

	public GenericArrayAdapter(Context context, int layoutResource) {
		init(context, layoutResource, 0, new ArrayList<T>());
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		try {
			if (textViewResourceId == 0) {
				// If no custom field is assigned, assume the whole resource is a
				// TextView
				text = (TextView) view;
			}
			else {
				// Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(textViewResourceId);
			}
		}
		catch (ClassCastException e) {
			Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
			// A row root that is not a TextView, or a field id that finds something else, fails
			// here rather than later.
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}

		T item = getItem(position);
		// CharSequence items are shown as-is; other items use toString, so a null item throws.
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		}
		else {
			text.setText(item.toString());
		}

		return view;
	}

	private void init(Context context, int layoutResource, int textViewResourceId, List<T> objects) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dropDownResource = layoutResource;
		this.layoutResource = layoutResource;
		this.items = objects;
		// The constructor passes a new ArrayList, so this fallback applies only if null is passed
		// in.
		if (this.items == null) {
			this.items = new LinkedList<T>();
		}
		this.textViewResourceId = textViewResourceId;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GenericArrayAdapter<T> addAllItems(Collection<? extends T> collection) {
		synchronized (lock) {
			if (backingItems != null) {
				// The batch is skipped only when every element is already present; otherwise all
				// of it is added, including elements already present. For example, items [a, b]
				// plus [b, c] gives [a, b, b, c], while adding [a, b] changes nothing.
				if (!backingItems.containsAll(collection)) {
					backingItems.addAll(collection);
				}
			}
			else {
				if (!items.containsAll(collection)) {
					items.addAll(collection);
				}
			}
		}

		if (notifyOnChange) {
			notifyDataSetChanged();
		}

		return this;
	}

	public void removeItem(T item) {
		synchronized (lock) {
			if (backingItems != null) {
				// Removes only the first equal element.
				backingItems.remove(item);
			}
			else {
				items.remove(item);
			}
		}

		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public List<T> getItems() {
		return items;
	}

	public void clearItems() {
		synchronized (lock) {
			if (backingItems != null) {
				backingItems.clear();
			}
			else {
				items.clear();
			}
		}

		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	public int getLayoutResource() {
		return layoutResource;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownResource);
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, layoutResource);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}
}
