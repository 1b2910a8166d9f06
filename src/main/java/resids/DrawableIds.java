/*
 * Two marker drawable IDs read from R.drawable. This class shares its name with res.DrawableIds,
 * so a caller's import decides which set it sees.
 */
package resids;

import com.garlenix.tramtracker.R;

/**
 * Drawable resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class DrawableIds {

	public static int stop_marker_default = R.drawable.stop_marker_default;
	public static int stop_marker_plain = R.drawable.stop_marker_plain;

}
