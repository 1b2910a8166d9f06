/*
 * Static int fields filled from R.string when the class is first initialised. Callers pass these
 * IDs to a resource lookup to get the text.
 */
package resids;

import com.garlenix.tramtracker.R;

/**
 * String resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class StringIds {

	/**
	 * The announce_ strings are separate entries for directions, the PID and stop details.
	 */
	public static int announce_directions = R.string.announce_directions;
	public static int announce_pid = R.string.announce_pid;
	public static int announce_stop_details = R.string.announce_stop_details;
	public static int direction_label = R.string.direction_label;
	public static int kilometres_unit = R.string.kilometres_unit;
	public static int metres_unit = R.string.metres_unit;
	public static int routes_label = R.string.routes_label;
	public static int routes_separator = R.string.routes_separator;
	public static int suburb_label = R.string.suburb_label;
	/**
	 * One title string for each of the pid, stop and timetable tabs.
	 */
	public static int tab_title_pid = R.string.tab_title_pid;
	public static int tab_title_stop = R.string.tab_title_stop;
	public static int tab_title_timetable = R.string.tab_title_timetable;

}
