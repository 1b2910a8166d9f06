/*
 * Copies resource IDs from the generated R class into nested holders, so that code can refer to
 * them through one class. Each holder is a separate class, and the JVM initialises it the first
 * time one of its fields is read; at that point every field in that holder is copied from R.
 * Reading a ViewIds field does not initialise DrawableIds or any other holder. R is never read
 * again afterwards. Because the fields are public and not final, any code can reassign one, and
 * every later lookup through it then gets the new value.
 */
package com.garlenix.tramtracker.ui.util;

import com.garlenix.tramtracker.R;

/**
 * Resource ID holders for the files that read ResourceIds.<kind>.<name>: one nested holder per
 * resource kind, each field taken from R under the same name.
 */
public final class ResourceIds {

	/**
	 * A private constructor with no other members: the outer class only groups the holders and is
	 * never instantiated.
	 */
	private ResourceIds() {
	}

	/**
	 * Colour resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class ColorResources {

		/**
		 * Field names must match R's entries exactly. Renaming or removing a colour resource means
		 * changing the field here as well, or this holder stops compiling.
		 */
		public static int DRAG_HIGHLIGHT = R.color.DRAG_HIGHLIGHT;
		public static int DRAG_NORMAL = R.color.DRAG_NORMAL;
		public static int GROUP_DRAG_NORMAL = R.color.GROUP_DRAG_NORMAL;

	}

	/**
	 * Drawable resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class DrawableIds {

		/**
		 * Upper snake case and camel case names sit side by side. Each copies the R entry of the
		 * identical name, so ALL_STOPS and SEARCH here are drawable IDs, while StringIds.ALL_STOPS
		 * and StringIds.SEARCH are string IDs, despite the shared names.
		 */
		public static int ACTION_LOCATION = R.drawable.ACTION_LOCATION;
		public static int ALL_STOPS = R.drawable.ALL_STOPS;
		public static int arrivalStopMarker = R.drawable.arrivalStopMarker;
		/**
		 * The line drawables come in End, Middle and Start fields for each of seven colours: cyan,
		 * gray, green, orange, pink, teal and yellow, 21 fields in all. Within each colour they
		 * are listed End, Middle, Start, so a new colour needs all three names.
		 */
		public static int cyanLineEnd = R.drawable.cyanLineEnd;
		public static int cyanLineMiddle = R.drawable.cyanLineMiddle;
		public static int cyanLineStart = R.drawable.cyanLineStart;
		public static int DOT_ACTIVE = R.drawable.DOT_ACTIVE;
		public static int DOT_INACTIVE = R.drawable.DOT_INACTIVE;
		public static int EASY_ACCESS = R.drawable.EASY_ACCESS;
		public static int FAVOURITE = R.drawable.FAVOURITE;
		public static int favouriteStopMarker = R.drawable.favouriteStopMarker;
		public static int grayLineEnd = R.drawable.grayLineEnd;
		public static int grayLineMiddle = R.drawable.grayLineMiddle;
		public static int grayLineStart = R.drawable.grayLineStart;
		public static int greenLineEnd = R.drawable.greenLineEnd;
		public static int greenLineMiddle = R.drawable.greenLineMiddle;
		public static int greenLineStart = R.drawable.greenLineStart;
		public static int MAP = R.drawable.MAP;
		public static int orangeLineEnd = R.drawable.orangeLineEnd;
		public static int orangeLineMiddle = R.drawable.orangeLineMiddle;
		public static int orangeLineStart = R.drawable.orangeLineStart;
		public static int outletMarker = R.drawable.outletMarker;
		public static int pinkLineEnd = R.drawable.pinkLineEnd;
		public static int pinkLineMiddle = R.drawable.pinkLineMiddle;
		public static int pinkLineStart = R.drawable.pinkLineStart;
		public static int SEARCH = R.drawable.SEARCH;
		public static int SHELTER_STOPS = R.drawable.SHELTER_STOPS;
		/**
		 * stop_marker, stop_marker_primary, stop_marker_secondary and stopMarker are four fields
		 * copied from four different R names. stop_marker and stopMarker differ only in naming
		 * style, yet they do not refer to the same drawable.
		 */
		public static int stop_marker = R.drawable.stop_marker;
		public static int stop_marker_primary = R.drawable.stop_marker_primary;
		public static int stop_marker_secondary = R.drawable.stop_marker_secondary;
		public static int stopMarker = R.drawable.stopMarker;
		public static int tealLineEnd = R.drawable.tealLineEnd;
		public static int tealLineMiddle = R.drawable.tealLineMiddle;
		public static int tealLineStart = R.drawable.tealLineStart;
		public static int TRACKER_ICON = R.drawable.TRACKER_ICON;
		public static int yellowLineEnd = R.drawable.yellowLineEnd;
		public static int yellowLineMiddle = R.drawable.yellowLineMiddle;
		public static int yellowLineStart = R.drawable.yellowLineStart;

	}

	/**
	 * Layout resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class LayoutIds {

		/**
		 * Near twins such as FAVOURITE_CHILD_ROW and favouriteChildRow, or FAVOURITE_GROUP_ROW and
		 * favouriteGroupRow, are distinct fields copied from distinct R names. Using one in place
		 * of the other inflates a different layout.
		 */
		public static int DISRUPTION_ROW = R.layout.DISRUPTION_ROW;
		public static int FAVOURITE_CHILD_ROW = R.layout.FAVOURITE_CHILD_ROW;
		public static int FAVOURITE_GROUP_ROW = R.layout.FAVOURITE_GROUP_ROW;
		public static int FAVOURITE_GROUPS_ROW = R.layout.FAVOURITE_GROUPS_ROW;
		public static int favouriteChildRow = R.layout.favouriteChildRow;
		public static int favouriteGroupRow = R.layout.favouriteGroupRow;
		public static int favouriteStopDialog = R.layout.favouriteStopDialog;
		public static int filterRow = R.layout.filterRow;
		public static int MENU_ITEM = R.layout.MENU_ITEM;
		public static int MULTI_PAGE_DIALOG = R.layout.MULTI_PAGE_DIALOG;
		public static int MULTI_PAGE_ITEM = R.layout.MULTI_PAGE_ITEM;
		public static int nearbyStopRow = R.layout.nearbyStopRow;
		public static int OUTLET_ITEM = R.layout.OUTLET_ITEM;
		public static int outletChild = R.layout.outletChild;
		public static int outletGroup = R.layout.outletGroup;
		public static int pointOfInterestRow = R.layout.pointOfInterestRow;
		public static int radioOptionsDialog = R.layout.radioOptionsDialog;
		public static int reminderChild = R.layout.reminderChild;
		public static int reminderGroup = R.layout.reminderGroup;
		public static int routeDirectionGroup = R.layout.routeDirectionGroup;
		public static int routeDirectionItem = R.layout.routeDirectionItem;
		/**
		 * routeDirectionItem and routeDirectionItemAlternate are separate layout IDs; this holder
		 * records nothing about which one a row should use.
		 */
		public static int routeDirectionItemAlternate = R.layout.routeDirectionItemAlternate;
		public static int routeFilterDialog = R.layout.routeFilterDialog;
		public static int routeStopGroup = R.layout.routeStopGroup;
		public static int routeStopItem = R.layout.routeStopItem;
		public static int SERVICE_CHANGE_ROW = R.layout.SERVICE_CHANGE_ROW;
		public static int service_feed_item = R.layout.service_feed_item;
		public static int serviceChangeRow = R.layout.serviceChangeRow;
		public static int serviceDisruptionRow = R.layout.serviceDisruptionRow;
		public static int specialEventRow = R.layout.specialEventRow;
		/**
		 * stopDialog, stopDialogTypeTwo and stopDialogTypeThree are three separate layout IDs, and
		 * nothing here chooses between them.
		 */
		public static int stopDialog = R.layout.stopDialog;
		public static int stopDialogTypeThree = R.layout.stopDialogTypeThree;
		public static int stopDialogTypeTwo = R.layout.stopDialogTypeTwo;
		public static int ticket_outlet_item = R.layout.ticket_outlet_item;
		public static int ticket_outlet_suburb_item = R.layout.ticket_outlet_suburb_item;
		public static int timetable_tram_item = R.layout.timetable_tram_item;

	}

	/**
	 * String resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class StringIds {

		/**
		 * Every value is an R.string ID, not text. Callers must resolve it through Resources, for
		 * example getResources().getString(StringIds.X), to get the words.
		 */
		public static int ADD_FAVOURITE_TITLE = R.string.ADD_FAVOURITE_TITLE;
		public static int ADD_GROUP_TITLE = R.string.ADD_GROUP_TITLE;
		public static int ADD_TO_FAVOURITES = R.string.ADD_TO_FAVOURITES;
		public static int addFavouriteDescription = R.string.addFavouriteDescription;
		public static int addFavouriteTitle = R.string.addFavouriteTitle;
		public static int additionalInfoMessage = R.string.additionalInfoMessage;
		/**
		 * There are three separate pairs of 12-hour and 24-hour formats: alarm_time_format_12h and
		 * alarm_time_format_24h, timeFormat12Hour and timeFormat24Hour, and
		 * timetable_time_format_12h and timetable_time_format_24h. Each has its own R entry, so
		 * editing one format string leaves the other two pairs unchanged.
		 */
		public static int alarm_time_format_12h = R.string.alarm_time_format_12h;
		public static int alarm_time_format_24h = R.string.alarm_time_format_24h;
		public static int ALL_ROUTES_MARKER = R.string.ALL_ROUTES_MARKER;
		public static int ALL_STOPS = R.string.ALL_STOPS;
		public static int allRoutesLabel = R.string.allRoutesLabel;
		public static int allRoutesValue = R.string.allRoutesValue;
		public static int announceAllDeselected = R.string.announceAllDeselected;
		public static int announceAllSelected = R.string.announceAllSelected;
		public static int announceDeselected = R.string.announceDeselected;
		public static int announceFilterApplied = R.string.announceFilterApplied;
		public static int announceOpeningDirections = R.string.announceOpeningDirections;
		public static int announceOpeningOutlet = R.string.announceOpeningOutlet;
		public static int announceSelected = R.string.announceSelected;
		public static int cityDirectionPrefix = R.string.cityDirectionPrefix;
		public static int cityDirectionSeparator = R.string.cityDirectionSeparator;
		public static int DELETE_FAVOURITE_MESSAGE = R.string.DELETE_FAVOURITE_MESSAGE;
		public static int DELETE_GROUP_MESSAGE = R.string.DELETE_GROUP_MESSAGE;
		public static int departedText = R.string.departedText;
		public static int destinationSeparator = R.string.destinationSeparator;
		public static int directionPrefix = R.string.directionPrefix;
		public static int directionsAnnouncement = R.string.directionsAnnouncement;
		public static int directionSeparator = R.string.directionSeparator;
		public static int DISRUPTION_HELP_TITLE = R.string.DISRUPTION_HELP_TITLE;
		public static int DISRUPTION_INFO_TITLE = R.string.DISRUPTION_INFO_TITLE;
		public static int disruptionHelpTitle = R.string.disruptionHelpTitle;
		public static int EASY_ACCESS_STOPS = R.string.EASY_ACCESS_STOPS;
		public static int EMPTY_GROUP_DELETE_MESSAGE = R.string.EMPTY_GROUP_DELETE_MESSAGE;
		public static int favouriteNamePrefix = R.string.favouriteNamePrefix;
		public static int filterAllRoutes = R.string.filterAllRoutes;
		public static int filterNone = R.string.filterNone;
		public static int flagRouteValue = R.string.flagRouteValue;
		public static int headboard_direction_match = R.string.headboard_direction_match;
		public static int headboard_prefix = R.string.headboard_prefix;
		public static int headboard_suffix = R.string.headboard_suffix;
		/**
		 * kilometres and kilometresSuffix, metres and metresSuffix, and UNIT_KILOMETRES and
		 * UNIT_METRES are six separate string IDs; changing the text behind one does not change
		 * the others.
		 */
		public static int kilometres = R.string.kilometres;
		public static int kilometresSuffix = R.string.kilometresSuffix;
		public static int labelSeparator = R.string.labelSeparator;
		public static int metres = R.string.metres;
		public static int metresSuffix = R.string.metresSuffix;
		public static int NEARBY_STOPS = R.string.NEARBY_STOPS;
		public static int NEGATIVE_BUTTON = R.string.NEGATIVE_BUTTON;
		public static int noArrivalTimeText = R.string.noArrivalTimeText;
		public static int noneLabel = R.string.noneLabel;
		public static int noRouteSelected = R.string.noRouteSelected;
		public static int onBoardAnnouncement = R.string.onBoardAnnouncement;
		public static int onBoardScreenTitle = R.string.onBoardScreenTitle;
		public static int OUTLET_TAB_TITLE = R.string.OUTLET_TAB_TITLE;
		public static int outlet_title = R.string.outlet_title;
		public static int outletScreenTitle = R.string.outletScreenTitle;
		public static int outletTabTitle = R.string.outletTabTitle;
		public static int pidAnnouncement = R.string.pidAnnouncement;
		public static int pidTitle = R.string.pidTitle;
		public static int POSITIVE_BUTTON = R.string.POSITIVE_BUTTON;
		public static int PREFIX_LABEL = R.string.PREFIX_LABEL;
		public static int removeFavouriteDescription = R.string.removeFavouriteDescription;
		public static int route35Description = R.string.route35Description;
		public static int ROUTE_SEPARATOR = R.string.ROUTE_SEPARATOR;
		public static int routeDescriptionSeparator = R.string.routeDescriptionSeparator;
		public static int routeDestinationSeparator = R.string.routeDestinationSeparator;
		public static int routeLabelPrefix = R.string.routeLabelPrefix;
		public static int ROUTES_LABEL_DEFAULT = R.string.ROUTES_LABEL_DEFAULT;
		public static int ROUTES_LABEL_SELECTED = R.string.ROUTES_LABEL_SELECTED;
		public static int routeScreenTitle = R.string.routeScreenTitle;
		public static int routeSeparator = R.string.routeSeparator;
		public static int routesPrefix = R.string.routesPrefix;
		public static int schedule_departure_title = R.string.schedule_departure_title;
		public static int SEARCH = R.string.SEARCH;
		public static int selectedRoutesPrefix = R.string.selectedRoutesPrefix;
		public static int service_change_title = R.string.service_change_title;
		public static int SHELTER_MENU = R.string.SHELTER_MENU;
		public static int stop_details_announcement = R.string.stop_details_announcement;
		public static int stop_direction_separator = R.string.stop_direction_separator;
		public static int stop_directions_announcement = R.string.stop_directions_announcement;
		public static int STOP_ROUTES_MARKER = R.string.STOP_ROUTES_MARKER;
		public static int stop_routes_prefix = R.string.stop_routes_prefix;
		public static int stop_routes_separator = R.string.stop_routes_separator;
		public static int STOP_SEPARATOR = R.string.STOP_SEPARATOR;
		public static int stop_suburb_prefix = R.string.stop_suburb_prefix;
		public static int stop_title = R.string.stop_title;
		public static int stopScreenTitle = R.string.stopScreenTitle;
		public static int timeFormat12Hour = R.string.timeFormat12Hour;
		public static int timeFormat24Hour = R.string.timeFormat24Hour;
		public static int timetable_date_format = R.string.timetable_date_format;
		public static int timetable_time_format_12h = R.string.timetable_time_format_12h;
		public static int timetable_time_format_24h = R.string.timetable_time_format_24h;
		public static int TRACKER_ID_SEARCH = R.string.TRACKER_ID_SEARCH;
		public static int UNIT_KILOMETRES = R.string.UNIT_KILOMETRES;
		public static int UNIT_METRES = R.string.UNIT_METRES;
		public static int VIEW_ON_MAP = R.string.VIEW_ON_MAP;

	}

	/**
	 * View resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class ViewIds {

		/**
		 * An R.id value names a view ID, not a layout. The same ID can appear in several layouts,
		 * and this holder does not record which layouts contain it.
		 */
		public static int actionIcon = R.id.actionIcon;
		public static int ADD_BUTTON = R.id.ADD_BUTTON;
		public static int ADDRESS = R.id.ADDRESS;
		public static int badgeView = R.id.badgeView;
		public static int cancelButton = R.id.cancelButton;
		public static int changeDescriptionView = R.id.changeDescriptionView;
		public static int confirmButton = R.id.confirmButton;
		public static int connectingBusesIcon = R.id.connectingBusesIcon;
		public static int connectingTrainsIcon = R.id.connectingTrainsIcon;
		public static int connectingTramsIcon = R.id.connectingTramsIcon;
		public static int DELETE_BUTTON = R.id.DELETE_BUTTON;
		public static int DESCRIPTION_TEXT = R.id.DESCRIPTION_TEXT;
		public static int dialogFreeZoneIcon = R.id.dialogFreeZoneIcon;
		public static int directionText = R.id.directionText;
		public static int DISRUPTION_DESCRIPTION = R.id.DISRUPTION_DESCRIPTION;
		public static int DISRUPTION_ROUTE = R.id.DISRUPTION_ROUTE;
		public static int disruptionDescriptionView = R.id.disruptionDescriptionView;
		public static int DISTANCE = R.id.DISTANCE;
		public static int distanceView = R.id.distanceView;
		public static int DOTS_CONTAINER = R.id.DOTS_CONTAINER;
		public static int DRAG_ICON = R.id.DRAG_ICON;
		public static int easyAccessIcon = R.id.easyAccessIcon;
		public static int eventDescription = R.id.eventDescription;
		public static int eventHeader = R.id.eventHeader;
		public static int FAVOURITE_ICON = R.id.FAVOURITE_ICON;
		public static int FAVOURITE_NAME = R.id.FAVOURITE_NAME;
		public static int FAVOURITE_ROUTES = R.id.FAVOURITE_ROUTES;
		public static int FAVOURITE_STOP = R.id.FAVOURITE_STOP;
		public static int favouriteIcon = R.id.favouriteIcon;
		public static int favouriteName = R.id.favouriteName;
		public static int filterDoneButton = R.id.filterDoneButton;
		public static int filterRowContainer = R.id.filterRowContainer;
		public static int filterRowIcon = R.id.filterRowIcon;
		public static int filterRowLabel = R.id.filterRowLabel;
		public static int filterRowToggle = R.id.filterRowToggle;
		public static int firstLine = R.id.firstLine;
		public static int flagIcon = R.id.flagIcon;
		public static int footerText = R.id.footerText;
		public static int freeZoneIcon = R.id.freeZoneIcon;
		public static int ftzIcon = R.id.ftzIcon;
		/**
		 * Pairs such as groupTitle and groupTitleText, outlet_name and outletName, outlet_address
		 * and outletAddress, and outlet_suburb and outletSuburb are distinct IDs. A lookup with
		 * the wrong one of a pair finds no view, or a different one, in a given layout.
		 */
		public static int GROUP_NAME = R.id.GROUP_NAME;
		public static int groupTitle = R.id.groupTitle;
		public static int groupTitleText = R.id.groupTitleText;
		public static int ICON = R.id.ICON;
		public static int INFO_ICON = R.id.INFO_ICON;
		public static int infoIcon = R.id.infoIcon;
		public static int LABEL = R.id.LABEL;
		public static int messageView = R.id.messageView;
		public static int NAME = R.id.NAME;
		public static int NEXT_BUTTON = R.id.NEXT_BUTTON;
		/**
		 * option1 to option3 are three separate fields with no array form, so code cannot loop
		 * over them by index through this holder.
		 */
		public static int option1 = R.id.option1;
		public static int option2 = R.id.option2;
		public static int option3 = R.id.option3;
		public static int optionGroup = R.id.optionGroup;
		public static int outlet_address = R.id.outlet_address;
		public static int outlet_name = R.id.outlet_name;
		public static int outlet_suburb = R.id.outlet_suburb;
		public static int outletAddress = R.id.outletAddress;
		public static int outletName = R.id.outletName;
		public static int outletSuburb = R.id.outletSuburb;
		public static int PAGER = R.id.PAGER;
		public static int poiDescription = R.id.poiDescription;
		public static int poiName = R.id.poiName;
		public static int pointsOfInterestText = R.id.pointsOfInterestText;
		public static int PREV_BUTTON = R.id.PREV_BUTTON;
		public static int primaryButton = R.id.primaryButton;
		public static int PROGRESS_BAR = R.id.PROGRESS_BAR;
		public static int reminderDeleteButton = R.id.reminderDeleteButton;
		public static int reminderFreeTramIcon = R.id.reminderFreeTramIcon;
		public static int reminderGroupTitle = R.id.reminderGroupTitle;
		public static int reminderRoutes = R.id.reminderRoutes;
		public static int reminderStopName = R.id.reminderStopName;
		public static int reminderTime = R.id.reminderTime;
		public static int ROUTE_TEXT = R.id.ROUTE_TEXT;
		public static int routeColourIcon = R.id.routeColourIcon;
		public static int routeNumberView = R.id.routeNumberView;
		public static int routesText = R.id.routesText;
		public static int routesView = R.id.routesView;
		public static int secondaryButton = R.id.secondaryButton;
		public static int secondLine = R.id.secondLine;
		public static int service_date = R.id.service_date;
		public static int service_title = R.id.service_title;
		public static int stopIcon = R.id.stopIcon;
		public static int stopLabel = R.id.stopLabel;
		public static int stopNameText = R.id.stopNameText;
		public static int tram_date = R.id.tram_date;
		public static int tram_destination = R.id.tram_destination;
		public static int tram_headboard = R.id.tram_headboard;
		public static int tram_time = R.id.tram_time;
		public static int WEB_VIEW = R.id.WEB_VIEW;
		public static int zone2Icon = R.id.zone2Icon;
		public static int zoneIcon = R.id.zoneIcon;

	}

}
