/*
 * Copies drawable resource IDs from the generated R class once, at class initialisation; nothing
 * here is final, so a field reassigned later changes the ID that every later reader gets.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * Drawable resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class DrawableIds {

	/**
	 * Each of the seven route colours has three drawables, Start, Middle and End, and the fields
	 * are kept in alphabetical order rather than grouped by colour.
	 */
	public static int cyanRouteEnd = R.drawable.cyanRouteEnd;
	public static int cyanRouteMiddle = R.drawable.cyanRouteMiddle;
	public static int cyanRouteStart = R.drawable.cyanRouteStart;
	public static int grayRouteEnd = R.drawable.grayRouteEnd;
	public static int grayRouteMiddle = R.drawable.grayRouteMiddle;
	public static int grayRouteStart = R.drawable.grayRouteStart;
	public static int greenRouteEnd = R.drawable.greenRouteEnd;
	public static int greenRouteMiddle = R.drawable.greenRouteMiddle;
	public static int greenRouteStart = R.drawable.greenRouteStart;
	/**
	 * group_indicator and groupIndicator are separate fields, each reading its own R entry, so
	 * they can point at different drawables.
	 */
	public static int group_indicator = R.drawable.group_indicator;
	public static int groupIndicator = R.drawable.groupIndicator;
	public static int NOTIFICATION_ICON = R.drawable.NOTIFICATION_ICON;
	public static int orangeRouteEnd = R.drawable.orangeRouteEnd;
	public static int orangeRouteMiddle = R.drawable.orangeRouteMiddle;
	public static int orangeRouteStart = R.drawable.orangeRouteStart;
	public static int pinkRouteEnd = R.drawable.pinkRouteEnd;
	public static int pinkRouteMiddle = R.drawable.pinkRouteMiddle;
	public static int pinkRouteStart = R.drawable.pinkRouteStart;
	/**
	 * The sort drawables come in selected and unselected pairs for the route and time options.
	 */
	public static int sort_route_selected = R.drawable.sort_route_selected;
	public static int sort_route_unselected = R.drawable.sort_route_unselected;
	public static int sort_time_selected = R.drawable.sort_time_selected;
	public static int sort_time_unselected = R.drawable.sort_time_unselected;
	public static int tealRouteEnd = R.drawable.tealRouteEnd;
	public static int tealRouteMiddle = R.drawable.tealRouteMiddle;
	public static int tealRouteStart = R.drawable.tealRouteStart;
	public static int yellowRouteEnd = R.drawable.yellowRouteEnd;
	public static int yellowRouteMiddle = R.drawable.yellowRouteMiddle;
	public static int yellowRouteStart = R.drawable.yellowRouteStart;

}
