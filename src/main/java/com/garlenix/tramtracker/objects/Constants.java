/*
 * Every field is static. The String and numeric fields whose initialisers are literals or constant
 * expressions are compile-time constants: the compiler copies them into the classes that read
 * them, so reading one does not even load this class. kURLServiceChangeRSS is the exception. It
 * calls ConfigSource while the class initialises, so the configuration must be ready before the
 * first read of it or of token. token is the only field that can change after loading.
 */
package com.garlenix.tramtracker.objects;

import app.config.Configuration;
import config.ConfigSource;

/**
 * Fixed values shared by the app: the query parts that identify the app to the tram web service,
 * the device token, preference keys, the date of the bundled data, nearby-search limits and the
 * messages shown when the service cannot answer.
 */
public class Constants {

    // Query parts of the legacy web service. strAID starts the query; token follows it.
    public static final String strAID = "?aid=TTANDROID";
    /**
     * strAIDComplete is a constant expression, so it is fixed at compile time as
     * "?aid=TTANDROID&cid=2" and inlined wherever it is read.
     */
    public static final String strCID = "&cid=2";
    public static final String strAIDComplete = strAID + strCID;

    // The app's own key. It stands as the device token until the service issues one, and again
    // after the service rejects a stored token.
    public static final String tokenKey = "tt-android-app-key";
    // "&tkn=" and the device token, appended to every legacy call; initDeviceToken sets it.
    public static String token = "&tkn=" + tokenKey;

    // Query parts of the v2 API: "?authid=" + strAuthIDVal + tokenVal, or "?token=" + tokenKey + strAuthID.
    public static final String strAuthIDVal = "TTANDROID";
    public static final String strAuthID = "&authid=" + strAuthIDVal;
    /**
     * tokenVal is final and built from tokenKey, not from token, so v2 queries built with it keep
     * the app key even after initDeviceToken sets a device token.
     */
    public static final String tokenVal = "&token=" + tokenKey;

    // The service-change feed, under the configured web pages base.
    public static final String kURLServiceChangeRSS =
            ((Configuration) ConfigSource.get()).getWebPagesBaseUrl() + "rss/servicechanges";

    // Preferences: the file the screens share, and its keys.
    public static final String kSharedPrefIdentifier = "com.garlenix.tramtracker";
    public static final String kKeyDeviceInfo = "deviceToken";
    public static final String kLastUpdateDate = "lastUpdateDate";

    // The date of the bundled database (month 0-based): updates are asked for from then on.
    public static final int kLastUpdateYear = 2025;
    public static final int kLastUpdateMonth = 10;
    public static final int kLastUpdateDayOfMonth = 1;

    public static final String kDefaultGroupName = "My Favourites";

    // Nearby searches: how many stops or outlets of each kind, and how far (metres).
    public static final int kNoOfStops = 10;
    public static final int kNearestDistance = 1000;

    // Location updates: at most every 5 s, and only after moving 10 m.
    public static final long kLocationServicesMinUpdateTime = 5000L;
    public static final float kLocationServicesMinUpdateDistance = 10f;

    // Messages.
    public static final String kErrorHasResponseFalse = "There are no trams predicted for this stop at the moment.";
    public static final String kErrorHasResponseFalseLowTram = "There are no low floor trams predicted for this stop at the moment.";
    /**
     * The timetable message is prefix + route + suffix. For example, route 96 gives "There are no
     * scheduled departures for route 96 from this stop at the chosen time."
     */
    public static final String kErrorHasResponseFalseTimeTablePrefix = "There are no scheduled departures for route ";
    public static final String kErrorHasResponseFalseTimeTableSuffix = " from this stop at the chosen time.";
    public static final String kErrorInvalidTram = "Please enter a valid tram number.";
    public static final String kErrorNoOrInvalidDeviceToken = "No or invalid device token";
    public static final String kErrorTTNotAvailableForTram = "tramTRACKER is not available for this tram at the moment.";
    /**
     * The single and multiple pairs differ only in "Route " versus "Routes " and "is" versus
     * "are". For example, "11, 96" with the multiple pair gives "Routes 11, 96 are disrupted.
     * Trams may be delayed."
     */
    public static final String kErrorGenericDisruptionSinglePrefix = "Route ";
    public static final String kErrorGenericDisruptionSingleSuffix = " is disrupted. Trams may be delayed.";
    public static final String kErrorGenericDisruptionMultiplePrefix = "Routes ";
    public static final String kErrorGenericDisruptionMultipleSuffix = " are disrupted. Trams may be delayed.";
}
