/*
 * Three view IDs read from R.id when the class is first initialised. Callers use these fields to
 * find views by ID.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * View resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class AppViewIds {

	public static int widgetContent = R.id.widgetContent;
	public static int widgetLastUpdate = R.id.widgetLastUpdate;
	public static int widgetProgress = R.id.widgetProgress;

}
