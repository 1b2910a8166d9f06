/*
 * Static int fields filled from R.drawable when the class is first initialised. A class of the
 * same name in package resids holds different fields, so a caller's import decides which one it
 * reads.
 */
package res;

import com.garlenix.tramtracker.R;

/**
 * Drawable resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class DrawableIds {

	/**
	 * Each colour family has its own Start, Mid and End IDs, and each is copied separately.
	 * Because these fields are static but not final, any of them could be reassigned at run time,
	 * and every later reader would then see the new value.
	 */
	public static int cyanEnd = R.drawable.cyanEnd;
	public static int cyanMid = R.drawable.cyanMid;
	public static int cyanStart = R.drawable.cyanStart;
	/**
	 * The ftz fields form two sets of three, plain and track, each with start, middle and end.
	 */
	public static int ftz_end = R.drawable.ftz_end;
	public static int ftz_middle = R.drawable.ftz_middle;
	public static int ftz_start = R.drawable.ftz_start;
	public static int ftz_track_end = R.drawable.ftz_track_end;
	public static int ftz_track_middle = R.drawable.ftz_track_middle;
	public static int ftz_track_start = R.drawable.ftz_track_start;
	public static int grayEnd = R.drawable.grayEnd;
	public static int grayMid = R.drawable.grayMid;
	public static int grayStart = R.drawable.grayStart;
	public static int greenEnd = R.drawable.greenEnd;
	public static int greenMid = R.drawable.greenMid;
	public static int greenStart = R.drawable.greenStart;
	/**
	 * group_indicator, groupIndicator and ic_group_indicator are three separate R entries, each
	 * copied under its own name.
	 */
	public static int group_indicator = R.drawable.group_indicator;
	public static int groupIndicator = R.drawable.groupIndicator;
	public static int ic_group_indicator = R.drawable.ic_group_indicator;
	/**
	 * The ic_tab_ fields hold one ID each, for favourites, more, my tram, nearby and routes.
	 */
	public static int ic_tab_favourites = R.drawable.ic_tab_favourites;
	public static int ic_tab_more = R.drawable.ic_tab_more;
	public static int ic_tab_my_tram = R.drawable.ic_tab_my_tram;
	public static int ic_tab_nearby = R.drawable.ic_tab_nearby;
	public static int ic_tab_routes = R.drawable.ic_tab_routes;
	public static int orangeEnd = R.drawable.orangeEnd;
	public static int orangeMid = R.drawable.orangeMid;
	public static int orangeStart = R.drawable.orangeStart;
	public static int pinkEnd = R.drawable.pinkEnd;
	public static int pinkMid = R.drawable.pinkMid;
	public static int pinkStart = R.drawable.pinkStart;
	public static int tealEnd = R.drawable.tealEnd;
	public static int tealMid = R.drawable.tealMid;
	public static int tealStart = R.drawable.tealStart;
	public static int yellowEnd = R.drawable.yellowEnd;
	public static int yellowMid = R.drawable.yellowMid;
	public static int yellowStart = R.drawable.yellowStart;

}
