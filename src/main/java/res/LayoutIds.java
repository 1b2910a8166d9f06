/*
 * Static int fields filled from R.layout when the class is first initialised. Callers that inflate
 * through these names pick up whatever value each field holds at that moment.
 */
package res;

import com.garlenix.tramtracker.R;

/**
 * Layout resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class LayoutIds {

	/**
	 * The names keep R's mixed styles, snake case and camel case. A rename in R must be copied
	 * here by hand under the same spelling.
	 */
	public static int activity_main = R.layout.activity_main;
	public static int activity_stop = R.layout.activity_stop;
	public static int activity_ticket_outlets_list = R.layout.activity_ticket_outlets_list;
	public static int activity_timetable = R.layout.activity_timetable;
	public static int activity_update = R.layout.activity_update;
	public static int addFavourite = R.layout.addFavourite;
	public static int addFavouriteGroup = R.layout.addFavouriteGroup;
	public static int cityCircle = R.layout.cityCircle;
	public static int favouritesScreen = R.layout.favouritesScreen;
	public static int helpScreen = R.layout.helpScreen;
	public static int manageFavouriteGroupsScreen = R.layout.manageFavouriteGroupsScreen;
	/**
	 * Header, item and footer layouts are separate IDs, each copied on its own.
	 */
	public static int routes_list_header = R.layout.routes_list_header;
	public static int routes_screen = R.layout.routes_screen;
	public static int schedule_departure = R.layout.schedule_departure;
	public static int spinnerDropDownItem = R.layout.spinnerDropDownItem;
	public static int stop_list_header = R.layout.stop_list_header;
	public static int tab_indicator = R.layout.tab_indicator;
	public static int timetable_footer = R.layout.timetable_footer;
	public static int timetable_route = R.layout.timetable_route;
	public static int timetable_route_header = R.layout.timetable_route_header;
	public static int timetableStopItem = R.layout.timetableStopItem;
	public static int timetableSuburbItem = R.layout.timetableSuburbItem;

}
