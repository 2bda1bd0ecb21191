/*
 * Looks up a child view by id under the given parent.
 */
package unnamed;

import android.view.View;

public final class ViewUtils {

	public static View findView(View parent, int id) {
		return parent.findViewById(id);
	}
}
