/*
 * Copies string resource IDs from the generated R class once, at class initialisation; since the
 * fields are not final, code can swap an ID at run time and every later read sees the new one.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * String resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class StringIds {

	public static int add_favourite_title = R.string.add_favourite_title;
	public static int all_routes = R.string.all_routes;
	public static int already_favourite = R.string.already_favourite;
	public static int arrivalAtStopLabel = R.string.arrivalAtStopLabel;
	public static int arrivalNextStopLabel = R.string.arrivalNextStopLabel;
	/**
	 * CHANNEL_ID and CHANNEL_NAME hold resource IDs, not the text itself; the text is looked up
	 * from the resources wherever the ID is used.
	 */
	public static int CHANNEL_ID = R.string.CHANNEL_ID;
	public static int CHANNEL_NAME = R.string.CHANNEL_NAME;
	public static int default_connection_text = R.string.default_connection_text;
	public static int favourite_dialog_message = R.string.favourite_dialog_message;
	public static int favourite_dialog_negative = R.string.favourite_dialog_negative;
	public static int favourite_dialog_positive = R.string.favourite_dialog_positive;
	public static int favourite_not_allowed = R.string.favourite_not_allowed;
	public static int favourite_selected_description = R.string.favourite_selected_description;
	public static int favourite_unselected_description = R.string.favourite_unselected_description;
	/**
	 * The header IDs cover two scopes, all routes and a single route, each with _filtered and
	 * _filtered_empty forms; only the single-route scope also has a plain _empty form.
	 */
	public static int header_all_routes = R.string.header_all_routes;
	public static int header_all_routes_filtered = R.string.header_all_routes_filtered;
	public static int header_all_routes_filtered_empty = R.string.header_all_routes_filtered_empty;
	public static int header_route = R.string.header_route;
	public static int header_route_empty = R.string.header_route_empty;
	public static int header_route_filtered = R.string.header_route_filtered;
	public static int header_route_filtered_empty = R.string.header_route_filtered_empty;
	public static int loading = R.string.loading;
	public static int loading_routes = R.string.loading_routes;
	public static int nearby_title = R.string.nearby_title;
	/**
	 * Fields follow the R names character for character, so entries with the same words in snake
	 * and camel case, such as network_map_title and networkMapTitle, are distinct IDs that may
	 * hold different text.
	 */
	public static int network_map_announcement = R.string.network_map_announcement;
	public static int network_map_title = R.string.network_map_title;
	public static int networkMapAnnouncement = R.string.networkMapAnnouncement;
	public static int networkMapTitle = R.string.networkMapTitle;
	/**
	 * no_data_connection, noNetworkError, requestTimeoutError, web_service_down and
	 * prediction_failed are separate IDs, so each failure can carry its own message.
	 */
	public static int no_data_connection = R.string.no_data_connection;
	public static int noArrivalTime = R.string.noArrivalTime;
	public static int noNetworkError = R.string.noNetworkError;
	public static int prediction_failed = R.string.prediction_failed;
	public static int requestTimeoutError = R.string.requestTimeoutError;
	/**
	 * There is one announcement ID per search kind: a general one, and one each for accessible,
	 * point of interest, point, shelter and stop searches.
	 */
	public static int searchAnnouncement = R.string.searchAnnouncement;
	public static int searchByAccessibleAnnouncement = R.string.searchByAccessibleAnnouncement;
	public static int searchByPoiAnnouncement = R.string.searchByPoiAnnouncement;
	public static int searchByPointAnnouncement = R.string.searchByPointAnnouncement;
	public static int searchByShelterAnnouncement = R.string.searchByShelterAnnouncement;
	public static int searchByStopAnnouncement = R.string.searchByStopAnnouncement;
	/**
	 * searchEmptyQuery, searchQueryTooShort and searchNoResults are three distinct IDs, so each of
	 * these search outcomes can carry its own message.
	 */
	public static int searchEmptyQuery = R.string.searchEmptyQuery;
	public static int searchNoResults = R.string.searchNoResults;
	public static int searchQueryTooShort = R.string.searchQueryTooShort;
	public static int searchResultsTitle = R.string.searchResultsTitle;
	public static int section_collapsed = R.string.section_collapsed;
	public static int section_expanded = R.string.section_expanded;
	/**
	 * There are three separator strings, for direction, name and number, each with its own ID.
	 */
	public static int stop_direction_separator = R.string.stop_direction_separator;
	public static int stop_name_separator = R.string.stop_name_separator;
	public static int stop_not_found = R.string.stop_not_found;
	public static int stop_number_separator = R.string.stop_number_separator;
	public static int stopDetailTitle = R.string.stopDetailTitle;
	/**
	 * The 12-hour and 24-hour time formats are separate IDs, so choosing the format means choosing
	 * the ID.
	 */
	public static int timeFormat12Hour = R.string.timeFormat12Hour;
	public static int timeFormat24Hour = R.string.timeFormat24Hour;
	public static int timetable_announcement = R.string.timetable_announcement;
	public static int timetable_title = R.string.timetable_title;
	/**
	 * title_* IDs sit beside *_title ones, such as title_nearby beside nearby_title; each maps
	 * only to the R entry of its own name.
	 */
	public static int title_add_favourite = R.string.title_add_favourite;
	public static int title_help = R.string.title_help;
	public static int title_nearby = R.string.title_nearby;
	public static int title_routes = R.string.title_routes;
	public static int title_search = R.string.title_search;
	public static int title_tracker_id = R.string.title_tracker_id;
	public static int tram_filter = R.string.tram_filter;
	public static int web_service_down = R.string.web_service_down;

}
