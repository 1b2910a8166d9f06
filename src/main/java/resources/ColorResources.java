/*
 * Copies the notification colour's resource ID from the generated R class once, when this class is
 * first initialised.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * Colour resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class ColorResources {

	public static int NOTIFICATION_COLOR = R.color.NOTIFICATION_COLOR;

}
