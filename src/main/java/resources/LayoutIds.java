/*
 * Copies layout resource IDs from the generated R class once, at class initialisation; the names
 * mix snake case and camel case exactly as the R entries do.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * Layout resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class LayoutIds {

	/**
	 * activity_pid, pid_header and pid_footer are three separate layout entries, as are
	 * routesScreen, routeListItem and routesFooter.
	 */
	public static int activity_pid = R.layout.activity_pid;
	public static int onBoardStopItem = R.layout.onBoardStopItem;
	public static int onBoardSuburbHeader = R.layout.onBoardSuburbHeader;
	public static int pid_footer = R.layout.pid_footer;
	public static int pid_header = R.layout.pid_header;
	public static int remindersScreen = R.layout.remindersScreen;
	public static int routeListItem = R.layout.routeListItem;
	public static int routesFooter = R.layout.routesFooter;
	public static int routesScreen = R.layout.routesScreen;
	public static int searchScreen = R.layout.searchScreen;
	public static int timetable_routes = R.layout.timetable_routes;
	public static int timetable_stop = R.layout.timetable_stop;

}
