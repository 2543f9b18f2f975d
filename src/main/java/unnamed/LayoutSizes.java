/*
 * Returns the platform's match-parent layout size for code that builds views.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Layout size constants of the ad library.
 */
public class LayoutSizes {
	public static int matchParent() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
}
