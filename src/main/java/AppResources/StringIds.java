/*
 * Gathers the app's string resource IDs into static int fields, each set from the R.string entry
 * of the same name when the class is first loaded. Callers pass these IDs to resource lookups
 * instead of naming R directly, so the string table is reached through this one holder. The class
 * is abstract and has only static members, so it cannot be instantiated directly and is used
 * through its class name.
 */
package AppResources;

import com.garlenix.tramtracker.R;

/**
 * String resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class StringIds {

	/**
	 * Every initialiser names an R.string field, so a name missing from R stops the build and a
	 * new string must exist as a resource before it is added here. An assignment to any of these
	 * fields would change the ID that every later reader sees.
	 */
	public static int action_search = R.string.action_search;
	public static int add_group_title = R.string.add_group_title;
	public static int app_settings_title = R.string.app_settings_title;
	public static int arrivalDayFormat = R.string.arrivalDayFormat;
	public static int arrivalTimeFormat = R.string.arrivalTimeFormat;
	public static int default_screen_title = R.string.default_screen_title;
	public static int defaultEntrySave = R.string.defaultEntrySave;
	public static int defaultEntrySaved = R.string.defaultEntrySaved;
	public static int disruptionHelpPath = R.string.disruptionHelpPath;
	public static int e3 = R.string.e3;
	public static int enterTrackerId = R.string.enterTrackerId;
	public static int favourites_add_group = R.string.favourites_add_group;
	public static int favouritesSelected = R.string.favouritesSelected;
	public static int feedback_title = R.string.feedback_title;
	public static int feedbackPagePath = R.string.feedbackPagePath;
	public static int ftzPagePath = R.string.ftzPagePath;
	public static int ftz_title = R.string.ftz_title;
	public static int googlePlayURL = R.string.googlePlayURL;
	public static int gps_disabled = R.string.gps_disabled;
	public static int help_title = R.string.help_title;
	/**
	 * The home_screen_ entries form one block sharing a prefix; home_screen_onboard_photos and
	 * home_screen_onboard_photos_url are separate resources, each mirrored on its own.
	 */
	public static int home_screen_app_settings = R.string.home_screen_app_settings;
	public static int home_screen_default_page = R.string.home_screen_default_page;
	public static int home_screen_feedback = R.string.home_screen_feedback;
	public static int home_screen_ftz = R.string.home_screen_ftz;
	public static int home_screen_help = R.string.home_screen_help;
	public static int home_screen_onboard_photos = R.string.home_screen_onboard_photos;
	public static int home_screen_onboard_photos_url = R.string.home_screen_onboard_photos_url;
	public static int home_screen_search_by_tracker_id = R.string.home_screen_search_by_tracker_id;
	public static int home_screen_service_feed = R.string.home_screen_service_feed;
	public static int home_screen_special_offers = R.string.home_screen_special_offers;
	public static int home_screen_stop_search = R.string.home_screen_stop_search;
	public static int home_screen_ticket_outlets = R.string.home_screen_ticket_outlets;
	public static int home_screen_timetables = R.string.home_screen_timetables;
	public static int home_screen_update = R.string.home_screen_update;
	public static int insert_valid_tram_tracker_id = R.string.insert_valid_tram_tracker_id;
	public static int journeysSelected = R.string.journeysSelected;
	public static int listSelected = R.string.listSelected;
	public static int loading = R.string.loading;
	public static int location_out_of_service = R.string.location_out_of_service;
	public static int location_temporarily_unavailable = R.string.location_temporarily_unavailable;
	public static int location_unavailable = R.string.location_unavailable;
	public static int manage_notifications_title = R.string.manage_notifications_title;
	public static int mapRefreshed = R.string.mapRefreshed;
	public static int mapSelected = R.string.mapSelected;
	/**
	 * Short names such as n1, o1, p1 and q1 are kept exactly as R names them, following the rule
	 * that each field copies the entry of its own name.
	 */
	public static int n1 = R.string.n1;
	public static int nearbySelected = R.string.nearbySelected;
	public static int network_location_disabled = R.string.network_location_disabled;
	public static int o1 = R.string.o1;
	public static int on_board_title = R.string.on_board_title;
	public static int p1 = R.string.p1;
	public static int pidScreenTitle = R.string.pidScreenTitle;
	public static int progress_dialog_searching_txt = R.string.progress_dialog_searching_txt;
	public static int q1 = R.string.q1;
	public static int reminders_title = R.string.reminders_title;
	public static int S2 = R.string.S2;
	public static int search_by_tracker_id_title = R.string.search_by_tracker_id_title;
	public static int searchingTrackerId = R.string.searchingTrackerId;
	public static int searchResultsFor = R.string.searchResultsFor;
	public static int searchSelected = R.string.searchSelected;
	public static int service_alerts_title = R.string.service_alerts_title;
	public static int special_offers_title = R.string.special_offers_title;
	public static int stop_locator_title = R.string.stop_locator_title;
	public static int ticket_outlets_title = R.string.ticket_outlets_title;
	public static int timetables_title = R.string.timetables_title;
	public static int tooManyResults = R.string.tooManyResults;
	public static int trackerIdNotFound = R.string.trackerIdNotFound;
	public static int twitter_url = R.string.twitter_url;
	public static int update_title = R.string.update_title;
	public static int v = R.string.v;
	public static int w = R.string.w;
	public static int x2 = R.string.x2;
	/**
	 * Y and y are two distinct fields, mirroring two distinct R.string entries, because Java names
	 * are case-sensitive; swapping them would silently give the other string.
	 */
	public static int Y = R.string.Y;
	public static int y = R.string.y;

}
