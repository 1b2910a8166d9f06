/*
 * Holds one style ID, read from R.style when the class is first initialised.
 */
package res;

import com.garlenix.tramtracker.R;

/**
 * Theme resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class ThemeIds {

	public static int timePickerTheme = R.style.timePickerTheme;

}
