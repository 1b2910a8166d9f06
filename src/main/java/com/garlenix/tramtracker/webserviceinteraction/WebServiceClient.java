/*
 * Fetches tram predictions, stop and route data, service notices and timetables from the legacy
 * JSON web service and turns the replies into app objects or raw JSONObjects. Each request builds
 * a URL from MainApplication.legacyServiceBaseUrl, an operation name, path inputs,
 * Constants.strAID and Constants.token. It then goes through fetchStream, which checks
 * connectivity, records PredictedTimeResultSingleton.errorStatus and returns the body stream, and
 * through readJsonObject, which parses that stream. Callers check the hasError, hasResponse and
 * responseObject fields of the reply envelope and post failures to the main activity's
 * messageHandler as an "error" string. initDeviceToken sets Constants.token, which the URLs built
 * by the other methods append, and the static timeResponded is shared by all instances and read
 * back as the server reference time.
 */
package com.garlenix.tramtracker.webserviceinteraction;

import resources.StringIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;

import app.favourites.TramTrackerDatabase;

import registry.PredictedTimeResultSingleton;
import app.favourites.RouteLookup;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceChange;
import com.garlenix.tramtracker.objects.ServiceDisruption;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.SpecialEvent;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the I/O. All methods should produce responses, and the UI will deal with the control flow depending on the
 * response.
 * 
 */
public class WebServiceClient {
	/**
	 * Holds the last timeResponded value seen in any reply envelope. parseResponseArray,
	 * getServiceInfoForRoutes, getServiceInfoForStop and getTimetables write it only when the
	 * reply holds a non-null value, so a reply without one leaves the earlier value in place. The
	 * two service-info methods pass it to parseDate as the reference time for minutes-to-arrival.
	 */
	private static String timeResponded; 
	
	/**
	 * Needs TramTrackerMainActivity.getInstance() to be non-null. The message's what code is left
	 * at 0, so the handler can tell it apart only by the "error" key in its data.
	 */
	public void showError(String errorMessage) {

		// Tell the main activity to display an error message since we're not
		// on the UI thread
 	Message msg = new Message();
	Bundle bundle = new Bundle();
	bundle.putString("error", errorMessage);
	msg.setData(bundle);
	TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
	}
	
	/*
	 * Removes the device token from a URL before it is logged
	 */
	private static String redactToken(String url) {
		if (Constants.token == null || Constants.token.isEmpty())
			return url;
		// Removes every occurrence of the full token fragment held in Constants.token, including
		// the "&tkn=" prefix that initDeviceToken puts on it, so the logged URL keeps the rest of
		// its query.
		return url.replace(Constants.token, "");
	}
	
	/**
	 * Returns the response body stream, or null when there is no network or the request fails.
	 * Callers must check for null. PredictedTimeResultSingleton.errorStatus becomes 2 with no network, 0 on success
	 * and 1 on an I/O failure. URI and protocol errors leave it unchanged.
	 */
	private InputStream fetchStream(String URL) {
		// Allow the request to run on the calling thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Replaces the calling thread's StrictMode policy with one that allows everything, so
		// network access from the main thread does not throw NetworkOnMainThreadException. The
		// relaxed policy stays on that thread after the call returns.
		StrictMode.setThreadPolicy(policy);

		InputStream in = null;
		HttpResponse response = null;

		// Create 2 min timeout
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout are 120000 ms. The read timeout
		// bounds each wait for data, not the whole download.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);

		// A new client is made for every request, so connections are not shared between calls.
		AbstractHttpClient client = new DefaultHttpClient(httpParameters);

		// Without an active network the request is not attempted: the noNetworkError string is
		// posted, errorStatus becomes 2 and null is returned.
		if (!isNetworkAvailable()) {
			TramTrackerMainActivity act = TramTrackerMainActivity.getInstance();
					
			/*
			 * Tell the main activity to display an error message since we're
			 * not on the UI thread
			 */
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error", act.getResources().getString(StringIds.noNetworkError));
			msg.setData(bundle);
			act.messageHandler.sendMessage(msg);
			PredictedTimeResultSingleton.errorStatus = 2;
		} else {
			try {
				HttpGet request = new HttpGet(new URI(URL));
				// Send the http request to the server and get response
				response = client.execute(request);
				// Get the data from the response
				in = response.getEntity().getContent();
				PredictedTimeResultSingleton.errorStatus = 0;
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Every IOException sets errorStatus to 1. Only an exception whose class is
				// exactly SocketTimeoutException posts requestTimeoutError; other I/O failures
				// return null without a message from here.
				PredictedTimeResultSingleton.errorStatus = 1;
				if (e.getClass() == SocketTimeoutException.class) {
					TramTrackerMainActivity act = TramTrackerMainActivity.getInstance();
					/*
					 * Tell the main activity to display an error message since
					 * we're not on the UI thread
					 */
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", act.getResources().getString(StringIds.requestTimeoutError));
					msg.setData(bundle);
					act.messageHandler.sendMessage(msg);
					PredictedTimeResultSingleton.errorStatus = 1;
				}
			}
		}

		return in;
	}

	/*
	 * Reads an InputStream as JSON and extracts the response array
	 * 
	 * @param in InputStream to be read into JSON
	 * 
	 * @return JSONArray the response object, or null if there is none or an
	 * error was reported
	 */
	private JSONArray parseResponseArray(InputStream in){
		JSONArray jsonArrayResult = null;

		// If the fetch failed, readJsonObject returns null and the getBoolean call below throws
		// NullPointerException. That exception is not caught here and reaches the caller;
		// initDeviceToken catches it.
		JSONObject jsonObject = readJsonObject(in);

		String errorMessage = "";
		String timeRequested = "";
		

		try {
			// Only hasError false together with hasResponse true yields data. Even then the array
			// is returned only when responseObject is a JSONArray, so an object or a JSON null
			// there gives null without any error message.
			if (!jsonObject.getBoolean("hasError") && jsonObject.getBoolean("hasResponse")) {
				if (jsonObject.get("timeRequested") != JSONObject.NULL)
					timeRequested = jsonObject.getString("timeRequested");
				// Updates the shared timeResponded as a side effect.
				if (jsonObject.get("timeResponded") != JSONObject.NULL)
					timeResponded = jsonObject.getString("timeResponded");
				Object obj = jsonObject.get("responseObject");
				if (obj.getClass() == JSONArray.class) {
					jsonArrayResult = (JSONArray) obj;
				} else {
					return jsonArrayResult;
				}
			}

			else {
				// A reported error shows the server's errorMessage text; hasResponse false with no
				// error shows kErrorHasResponseFalse. Either way null is returned.
				if (jsonObject.getBoolean("hasError")) {
					errorMessage = jsonObject.getString("errorMessage");
					showError(errorMessage);
				} else
					showError(Constants.kErrorHasResponseFalse);
			}
		} catch (JSONException e) {
			// Missing envelope keys throw JSONException, which ends here with a null result and no
			// message.
			e.printStackTrace();
		}
		return jsonArrayResult;

	}

	/**
	 * Sets Constants.token to "&tkn=" plus the stored device token, and requests one from
	 * GetDeviceToken only when shared preferences hold none yet. The request sends Build.MODEL,
	 * Build.PRODUCT and Build.VERSION.RELEASE, each URL-encoded as UTF-8 and joined by commas. On
	 * any failure, including no network, Constants.token keeps its earlier value. Since nothing
	 * was stored in that case, the next call tries the request again.
	 */
	public void initDeviceToken() {
		try {
			// get the shared preference
			SharedPreferences sharedpreferences = TramTrackerMainActivity.getInstance().getSharedPreferences(
					Constants.kSharedPrefIdentifier, Context.MODE_PRIVATE);

			// check if a device info exists
			if (sharedpreferences.getString(Constants.kKeyDeviceInfo, null) == null) {

				// if info does not exist, call the GetDeviceToken operation
				String url = MainApplication.legacyServiceBaseUrl
						+ "GetDeviceToken" + Constants.strAID + "&devInfo="
						+ URLEncoder.encode(Build.MODEL, "UTF-8") + ","
						+ URLEncoder.encode(Build.PRODUCT, "UTF-8") + ","
						+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");

				// read the response and parse
				JSONArray arrResponse = parseResponseArray(fetchStream(url));
				// arrResponse is null when the reply had no array. The first getJSONObject call
				// then throws, and the catch below leaves both the preferences and Constants.token
				// unchanged.
				SharedPreferences.Editor prefs = sharedpreferences.edit();

				// check if device Token exists and is valid.
				if (arrResponse.getJSONObject(0) != null
						&& arrResponse.getJSONObject(0).getString("DeviceToken") != null
						&& arrResponse.getJSONObject(0).getString("DeviceToken") != JSONObject.NULL) {
					// The token is written with commit(), which writes synchronously, and then
					// read back from the preferences, so Constants.token matches what was stored.
					prefs.putString(Constants.kKeyDeviceInfo, arrResponse.getJSONObject(0).getString(
							"DeviceToken"));
					prefs.commit();

					// set the values of the token and read from the copy in
					// shared prefs
					Constants.token = "&tkn="
							+ sharedpreferences.getString(Constants.kKeyDeviceInfo, Constants.tokenKey);
				}

			} else {
				// A stored value is reused without any network call. This includes
				// Constants.tokenKey, which getTramPredictions writes after a token error.
				Constants.token = "&tkn="
						+ sharedpreferences.getString(Constants.kKeyDeviceInfo, Constants.tokenKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The URL is legacyServiceBaseUrl + operation + "/" + input + strAID + token. For example, operation
	 * "GetStopInformation" with input "2148" gives legacyServiceBaseUrl + "GetStopInformation/2148" + strAID +
	 * token. The input is appended as is.
	 */
	private String buildUrl(String userInput, String urlAppend)
	{
		StringBuffer url = new StringBuffer(MainApplication.legacyServiceBaseUrl);
		url.append(urlAppend);
		url.append("/");
		// userInput goes into the path unencoded. Characters such as spaces make new URI(...) in
		// fetchStream throw URISyntaxException, and the call then yields null.
		url.append(userInput);
		url.append(Constants.strAID);
		url.append(Constants.token);
	    return url.toString();
	}
	/**
	 * 
	 * @param tram the tram whose vehicle number is looked up
	 * @return the predicted arrival times of the tram, or null on error
	 */
	public PredictedTimeResult getTramPredictions(Tram tram) {

		PredictedTimeResult result = null;
		// Built directly rather than with buildUrl, but in the same shape: the operation, "/" and
		// the vehicle number, then strAID and the token.
		String url = MainApplication.legacyServiceBaseUrl
				+ "GetNextPredictedArrivalTimeAtStopsForTramNo"
				+ "/" + tram.getVehicleNumber()
				+ Constants.strAID + Constants.token;
		Log.d(WebServiceClient.class.getName(), "-- mytram: " + redactToken(url));
		
		String changeDescription = "";
		Set<String> setServiceChanges = new HashSet<String>();

		try {

			// fetch and parse the result
			InputStream stream = fetchStream(url);
			ArrayList<PredictedArrivalTime> arrivalTimes = null;
			// A null stream means fetchStream already posted any message it had; this method then
			// returns null without posting another.
			if (stream != null) {
				// If parsing fails, serviceData is null and the getBoolean call throws
				// NullPointerException. The generic catch at the end takes it, so the result is
				// null with no message.
				JSONObject serviceData = readJsonObject(stream);
				Log.d(WebServiceClient.class.getName(), "serviceData:"+serviceData);
				

				// Branch order: hasError true posts the generic retry message, hasResponse false
				// posts kErrorInvalidTram, and a JSON null responseObject posts
				// kErrorTTNotAvailableForTram.
				if (!serviceData.getBoolean("hasError")) {
					if (serviceData.getBoolean("hasResponse")) {
						if (serviceData.get("responseObject") != JSONObject.NULL) {
							JSONObject arrResponse = serviceData.getJSONObject("responseObject");
							// getJSONArray throws if NextPredictedStopsDetails is missing or is
							// not an array. That skips all remaining steps, and the call returns
							// null.
							JSONArray arrStops = arrResponse.getJSONArray("NextPredictedStopsDetails");

							boolean isUp = arrResponse.getBoolean("Up");
							String routeHeadBoardNo = arrResponse.getString("HeadBoardRouteNo");
							// Availability and layover are written to PredictedTimeResultSingleton before the stops
							// are parsed, so they stay set even if parsing fails later.
							PredictedTimeResultSingleton.isAvailable = arrResponse.getBoolean("Available");
							PredictedTimeResultSingleton.isAtLayover = arrResponse.getBoolean("AtLayover");

							if (arrStops != null) {
								arrivalTimes = new ArrayList<PredictedArrivalTime>();
								for (int i = 0; i < arrStops.length(); i++) {
									JSONObject stop = arrStops.getJSONObject(i);
									// Stops whose PredictedArrivalDateTime is JSON null come back
									// as null, and stops with a StopNo of 0 or below are dropped.
									// The list therefore holds only stops that have a time and a
									// positive tracker ID. A malformed date string throws out of
									// parsePredictedArrivalTime and fails the whole call.
									PredictedArrivalTime arrivalTime = parsePredictedArrivalTime(stop);
									if (arrivalTime != null) {
										if (arrivalTime.getStop().getTrackerID() > 0) {

											arrivalTimes.add(arrivalTime);
										}
									}
								}
								// The route takes the headboard number as its route number and the
								// up flag from the reply. The Tram passed in is attached as it is,
								// without being refreshed from the reply.
								result = new PredictedTimeResult();
								result.setAlPredictedArrivalTime(arrivalTimes);
								result.setUpDirection(isUp);
								Route route = new Route();
								route.setIsUpDestination(isUp);
								route.setRouteNumber(routeHeadBoardNo);
								result.setRoute(route);
								DebugLog.log("tram headboardno: " + tram.getHeadboardNo());
								result.setTram(tram);
								
								ServiceDisruption serviceDisruption = new ServiceDisruption();

								JSONObject responseObject = serviceData.getJSONObject("responseObject");
								// getBoolean throws when HasDisruption is missing, which fails the
								// whole call. With a disruption, the text comes from
								// DisruptionMessage.Message, and the message ID is kept only when
								// AdditionalInfoOnWebsite is true. Without a DisruptionMessage a
								// fixed delay notice is used.
								if (responseObject.getBoolean("HasDisruption") == true) {
									serviceDisruption.setText(true);
									if (responseObject.get("DisruptionMessage") != null
											&& responseObject.get("DisruptionMessage") != JSONObject.NULL) {

										JSONObject disruptionMessage = responseObject.getJSONObject("DisruptionMessage");

										if (disruptionMessage.getBoolean("AdditionalInfoOnWebsite")) {
											serviceDisruption.setMessageId((disruptionMessage.getString("MessageId")));
											serviceDisruption.setHasAdditionalInfoOnWebsite(true);
										}
										serviceDisruption.setDisruptionDescription(disruptionMessage.getString("Message"));
									} else
										serviceDisruption.setDisruptionDescription("Service disrupted. Delays may occur.");

									serviceDisruption.setRouteNumber(routeHeadBoardNo);
									
									/*
									 * add service disruption
									 */
									result.setHasDisruption(true);
									result.setServiceDisruption(serviceDisruption);
								} else {
									result.setHasDisruption(false);
									result.setServiceDisruption(null);
								}
								// optString returns an empty string for a missing key, and the
								// literal text "null" is also skipped, which covers a JSON null
								// rendered as text. In both cases no SpecialEvent is set.
								String specialEventMessage = responseObject.optString("SpecialEventMessage");

								boolean hasSpecialEvent = responseObject.optBoolean("HasSpecialEvent");
								if ((specialEventMessage != null)
										&& !(specialEventMessage.equalsIgnoreCase("null") 
											 || specialEventMessage.equalsIgnoreCase(""))) {
									SpecialEvent specialEvent = new SpecialEvent();
									specialEvent.setChangeDescription(specialEventMessage);
									result.setSpecialEvent(specialEvent);
								}
								
								// getString throws when PlannedOccupationMessage is missing,
								// failing the whole call. A non-empty message becomes the
								// ServiceChange, with RouteNo as its route. hasServiceChange is
								// raised only when HasPlannedOccupation is true, but the change
								// itself is attached in either case.
								changeDescription = responseObject.getString("PlannedOccupationMessage");
								Log.d(WebServiceClient.class.getName(), "changeDescription:"+changeDescription);

								if (changeDescription != null && !changeDescription.equalsIgnoreCase("null")
										&& !changeDescription.equalsIgnoreCase("")
										&& !setServiceChanges.contains(changeDescription)) {

									ServiceChange serviceChange = new ServiceChange();
									serviceChange.setChangeDescription(changeDescription);
									setServiceChanges.add(changeDescription);
									serviceChange.setRouteNumber(responseObject.getString("RouteNo"));

									if (responseObject.getBoolean("HasPlannedOccupation") == true) {
										result.setHasServiceChange(true);
									}
									result.setServiceChange(serviceChange);
									
								}
								return result;
							}
						}

						else {

							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("error", Constants.kErrorTTNotAvailableForTram);
							msg.setData(bundle);
							TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);

						}

					} else {

						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error", Constants.kErrorInvalidTram);
						msg.setData(bundle);
						TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);

					}
				} else {
					// A token error resets the stored token to Constants.tokenKey and rebuilds
					// Constants.token from it, so later requests carry that key. Because the
					// preference is now non-null, initDeviceToken reuses it instead of requesting
					// a new token. The generic retry message is posted for every error, whether or
					// not it is a token error.
					if (serviceData.getString("errorMessage").equals(Constants.kErrorNoOrInvalidDeviceToken)) {
						// reset the stored device token to the default key
						SharedPreferences sharedpreferences = TramTrackerMainActivity.getInstance().getSharedPreferences(
								Constants.kSharedPrefIdentifier, Context.MODE_PRIVATE);
						SharedPreferences.Editor prefs = sharedpreferences.edit();
						prefs.putString(Constants.kKeyDeviceInfo, Constants.tokenKey);
						prefs.commit();
						Constants.token = "&tkn="
								+ sharedpreferences.getString(Constants.kKeyDeviceInfo, Constants.tokenKey);
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", "tramTRACKER was unable to retrieve the requested information. Please try again later");
					msg.setData(bundle);
					TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every path except the return after a successful parse reaches this null, including the
		// case where the stops array is null, which posts no message.
		return null;
	}

	/*
	 * Checks if the network is available
	 * 
	 * @return a boolean representing if the network is on or off
	 */
	private boolean isNetworkAvailable() {
		// Only checks that the ConnectivityManager reports some active network; it does not ask
		// whether that network is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) TramTrackerMainActivity.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * 
	 * get All stops for route no
	 * 
	 * 
	 * @param routeNo
	 */
	public JSONObject getAllStopsForRoutes(String routeNo) {
		// Returns the whole reply envelope, hasError and hasResponse included, for the caller to
		// inspect. A failed fetch or parse gives null, because readJsonObject turns a null stream
		// into a null result.
		String url = buildUrl(routeNo, "GetRouteStopsByRoute");
		Log.d(WebServiceClient.class.getName(), "-- getAllStopsForRoutes url: " + redactToken(url));
		return readJsonObject(fetchStream(url));
	}
	
	/**
	 * 
	 * get Destinations for route
	 * 
	 * 
	 * @param routeNo
	 */
	public JSONObject getDestinationsForRoute(String routeNo) {
		// Follows the same envelope and null rules as getAllStopsForRoutes, with the
		// GetDestinationsForRoute operation.
		String url = buildUrl(routeNo, "GetDestinationsForRoute");
		Log.d(WebServiceClient.class.getName(), "-- getDestinationsForRoute url: " + redactToken(url));
		return readJsonObject(fetchStream(url));
	}
	
	/**
	 * Package-private and not logged, but otherwise the same fetch-and-parse pattern, returning
	 * the raw envelope.
	 */
	JSONObject getPointOfInterestById(String argument) {
		return readJsonObject(fetchStream(buildUrl(argument, "GetPointOfInterestById")));
	}
	
	/**
	 * Same pattern; the stop number goes into the URL path unencoded through buildUrl.
	 */
	public JSONObject getStopInformation(String stopNo) {
		String url = buildUrl(stopNo, "GetStopInformation");
		Log.d(WebServiceClient.class.getName(), "-- getStopForTrackerId url : " + redactToken(url));
		return readJsonObject(fetchStream(url));
	}

	/**
	 * Returns the raw GetStopsByPointOfInterestId envelope, or null when fetching or parsing
	 * fails.
	 */
	public JSONObject getStopsByPointOfInterestId(String pointId) {
		return readJsonObject(fetchStream(buildUrl(pointId, "GetStopsByPointOfInterestId")));
		
	}
	
	/**
	 * Returns the raw GetTicketOutletById envelope, or null when fetching or parsing fails.
	 */
	JSONObject getTicketOutletById(String ticketOutletId){
	    return readJsonObject(fetchStream(buildUrl(ticketOutletId, "GetTicketOutletById")));
	}

	/**
	 * 
	 * get Service info for route
	 * 
	 * 
	 * @param stop
	 * @param routes
	 * @return
	 */
	public ServiceInfo getServiceInfoForRoutes(Stop stop, ArrayList routes, boolean isLowFloor) {

		// The routes list is both input and output. Its first element supplies the main route
		// number for the URL, and the list is then cleared and refilled with the parsed routes. An
		// empty list makes get(0) throw, and the outer catch turns that into null with no message.
		try {
			String url = "";
			ArrayList<ServiceChange> serviceChanges = new ArrayList<ServiceChange>();
			ArrayList<SpecialEvent> specialEvents = new ArrayList<SpecialEvent>();
			ArrayList<ServiceDisruption> serviceDisruptions = new ArrayList<ServiceDisruption>();
			ServiceInfo serviceInfo = new ServiceInfo();
			JSONArray arrDatas = null;

			ArrayList<Route> typedRoutes = routes;
			// The path holds the tracker ID, the main route number and the low-floor flag as
			// "true" or "false", followed by strAID, strCID and the token.
			url = MainApplication.legacyServiceBaseUrl + "GetNextPredictedRoutesCollection"
					+ "/" + "" + stop.getTrackerID() + "/" + typedRoutes.get(0).getMainRouteNo() + "/"
					+ isLowFloor + Constants.strAID + Constants.strCID + Constants.token;
			Log.d(WebServiceClient.class.getName(), redactToken(url));

			InputStream stream = fetchStream(url);
			// The list is cleared before the fetch result is checked, so on any failure the
			// caller's list is left empty.
			routes.clear();
			if (stream != null) {
				try {
					JSONObject jsonObject = readJsonObject(stream);

					// Uses the same envelope rules as parseResponseArray. A timeResponded value
					// updates the shared field that is used below as the reference time.
					if (!jsonObject.getBoolean("hasError") && jsonObject.getBoolean("hasResponse")) {
						if (jsonObject.get("timeRequested") != JSONObject.NULL)
							jsonObject.getString("timeRequested");
						if (jsonObject.get("timeResponded") != JSONObject.NULL)
							timeResponded = jsonObject.getString("timeResponded");
						Object obj = jsonObject.get("responseObject");
						if (obj.getClass() == JSONArray.class) {
							arrDatas = (JSONArray) obj;
						} else {
							arrDatas = null;
						}
					} else {
						// After an error branch arrDatas is null. The check further down then sets
						// hasEmptyResponse to true and posts a further message, so one reply can
						// produce two messages.
						if (jsonObject.getBoolean("hasError")) {
							serviceInfo.setHasEmptyResponse(false);
							showError(jsonObject.getString("errorMessage"));
						} else {
							serviceInfo.setHasEmptyResponse(true);
							if(!isLowFloor)
							showError(Constants.kErrorHasResponseFalse);
							else
								showError(Constants.kErrorHasResponseFalseLowTram);
						}
						arrDatas = null;
					}

					if (arrDatas != null) {
						serviceInfo.setHasEmptyResponse(false);
						// parseDate reads the shared timeResponded. If this reply had none, the
						// value from an earlier reply is used. If none was ever seen, the null
						// throws and the outer catch returns null.
						Date responseTime = parseDate(timeResponded);
						serviceInfo.setServerReferenceDate(responseTime);
						Route oneRoute = null;
						for (int i = 0; i < arrDatas.length(); i++) {
							JSONObject data = arrDatas.getJSONObject(i);
							if (data.getBoolean("IsTTAvailable")) {
								// Routes are grouped by array position, not by content: entries at
								// indexes 0, 3, 6 and so on start a new Route, and the others are
								// appended to the latest one. Six available entries give two
								// routes of three trams each. An unavailable entry still takes up
								// its index, so if index 3 is unavailable, entries 4 and 5 join
								// the route started at index 0.
								if ((i % 3) == 0) {
									oneRoute = new Route();
									Tram tram = new Tram();
									populateRouteAndTram(data, responseTime, oneRoute, tram);
									ArrayList<Tram> trams = new ArrayList<Tram>();
									trams.add(tram);
									oneRoute.setNextServices(trams);
									routes.add(oneRoute);
								} else {
									Tram tram = new Tram();
									populateTram(data, responseTime, tram);
									oneRoute.getNextServices().add(tram);
								}

							} else {
								serviceInfo.setHasEmptyResponse(false);
							}
						}
						// Service changes, special events and disruptions are collected from every
						// entry, including those with IsTTAvailable false.
						addServiceChanges(serviceChanges, arrDatas);
						addSpecialEvents(specialEvents, arrDatas);
						addServiceDisruptions(serviceDisruptions, arrDatas);
						serviceInfo.setRoutes(routes);
						serviceInfo.setHasEmptyResponse(false);
						serviceInfo.setServiceChanges(serviceChanges);
						serviceInfo.setSpecialEvents(specialEvents);
						serviceInfo.setServiceDisruptions(serviceDisruptions);
					}
					if (arrDatas == null) {
						serviceInfo.setHasEmptyResponse(true);
						serviceInfo.setRoutes(new ArrayList<Route>());
						if(!isLowFloor)
						showError(Constants.kErrorHasResponseFalse);
						else
							showError(Constants.kErrorHasResponseFalseLowTram);
					}
					return serviceInfo;
				} catch (JSONException e) {
					// Any JSONException while reading the envelope or the entries discards the
					// partial result and posts the generic retry message.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error",
							"tramTRACKER was unable to retrieve the requested information. Please try again later");
					msg.setData(bundle);
					TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
					return null;
				}
			}
			// Reached only when the stream is null. This generic message follows any no-network or
			// timeout message that fetchStream already posted.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error",
					"tramTRACKER was unable to retrieve the requested information. Please try again later");
			msg.setData(bundle);
			TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Return the service information for a tramstop (e.g. "2148")
     * 
     * @param stop
     * @return service information as a ServiceInfo instance or null if there's
     *         been an error.
     */
	public ServiceInfo getServiceInfoForStop(Stop stop, boolean isLowFloor) {

		try {
			String url = "";
			ArrayList<ServiceChange> serviceChanges = new ArrayList<ServiceChange>();
			ArrayList<ServiceDisruption> serviceDisruptions = new ArrayList<ServiceDisruption>();
			ArrayList<SpecialEvent> specialEvents = new ArrayList<SpecialEvent>();

			ArrayList<Route> routes = new ArrayList<Route>();
			ServiceInfo serviceInfo = new ServiceInfo();
			// Sends the same request as getServiceInfoForRoutes, but with 0 in the route position.
			url = MainApplication.legacyServiceBaseUrl
					+ "GetNextPredictedRoutesCollection"
					+ "/"
					+ stop.getTrackerID() + "/0/" + isLowFloor + Constants.strAID + Constants.strCID + Constants.token;
			Log.d(WebServiceClient.class.getName(), "-- url for pid: " + redactToken(url));

			// get result and parse JSONarray

			InputStream stream = fetchStream(url);
			JSONArray arrDatas = null;
			if (stream != null) {
				JSONObject jsonObject = readJsonObject(stream);

				String errorMessage = "";
				String timeRequested = "";

				

				// Same envelope handling as getServiceInfoForRoutes, including the further message
				// from the null check below after an error branch.
				if (!jsonObject.getBoolean("hasError") && jsonObject.getBoolean("hasResponse")) {
					if (jsonObject.get("timeRequested") != JSONObject.NULL)
						timeRequested = jsonObject.getString("timeRequested");
					if (jsonObject.get("timeResponded") != JSONObject.NULL)
						timeResponded = jsonObject.getString("timeResponded");
					Object obj = jsonObject.get("responseObject");
					if (obj.getClass() == JSONArray.class) {
						arrDatas = (JSONArray) obj;
					} else {
						arrDatas = null;
					}
				}

				else {
					if (jsonObject.getBoolean("hasError")) {
						serviceInfo.setHasEmptyResponse(false);
						errorMessage = jsonObject.getString("errorMessage");
						showError(errorMessage);
					} else {
						serviceInfo.setHasEmptyResponse(true);
						if(!isLowFloor)
						showError(Constants.kErrorHasResponseFalse);
						else
							showError(Constants.kErrorHasResponseFalseLowTram);
					}
					arrDatas = null;
				}

				if (arrDatas != null) {
					serviceInfo.setHasEmptyResponse(false);
					// Uses the shared timeResponded as the reference time, with the same fallback
					// to an earlier reply's value.
					Date responseTime = parseDate(timeResponded);
					serviceInfo.setServerReferenceDate(responseTime);
					int counter = 0;
					JSONObject currentTram;
					Route oneRoute = null;
					String currentDestination;
					String mainRouteNo;
					Tram tram;
					for (int i = 0; i < arrDatas.length(); i++) {
						currentTram = arrDatas.getJSONObject(i);

						// only trams with tramTRACKER available are listed
						if (currentTram.getBoolean("IsTTAvailable")) {
							// The first available entry starts a route; counter only records that
							// this has happened.
							if (counter == 0) {
								counter++;
								oneRoute = new Route();
								tram = new Tram();
								populateRouteAndTram(currentTram, responseTime, oneRoute, tram);
								ArrayList<Tram> trams = new ArrayList<Tram>();
								trams.add(tram);
								oneRoute.setNextServices(trams);
								routes.add(oneRoute);
							} else {
								// for subsequent trams

								// check if current tram is of the same route as
								// the previous tram
								currentDestination = currentTram.getString("Destination");
								mainRouteNo = currentTram.getString("RouteNo");

								// A new route starts when both the destination and the route
								// number differ from the current route, or when the current route
								// already holds three trams. Otherwise the tram joins the current
								// route, even if only one of the two matches. The JSON RouteNo
								// keeps any a–d suffix while the route's main number has it
								// stripped. So when "16a" follows "16a" to the same destination,
								// the numbers differ ("16a" against "16") but the destinations
								// match, and the tram joins.
								if ((!currentDestination.equalsIgnoreCase(oneRoute.getDestination()) && !mainRouteNo
										.equalsIgnoreCase(oneRoute.getMainRouteNo())) || oneRoute.getNextServices().size() >= 3) {
									oneRoute = new Route();
									tram = new Tram();
									populateRouteAndTram(currentTram, responseTime, oneRoute, tram);
									ArrayList<Tram> trams = new ArrayList<Tram>();
									trams.add(tram);
									oneRoute.setNextServices(trams);
									routes.add(oneRoute);
								} else {
									counter++;
									tram = new Tram();
									populateTram(currentTram, responseTime, tram);
									oneRoute.getNextServices().add(tram);
								}
							}
						}
					}

					addServiceChanges(serviceChanges, arrDatas);
					addSpecialEvents(specialEvents, arrDatas);
					addServiceDisruptions(serviceDisruptions, arrDatas);
					serviceInfo.setRoutes(routes);
					serviceInfo.setServiceChanges(serviceChanges);
					serviceInfo.setSpecialEvents(specialEvents);
					serviceInfo.setServiceDisruptions(serviceDisruptions);

				}
				// Empty or error replies still return a ServiceInfo, with an empty route list and
				// hasEmptyResponse true. Only a null stream or an exception gives null.
				if (arrDatas == null) {
					serviceInfo.setHasEmptyResponse(true);
					serviceInfo.setRoutes(new ArrayList<Route>());
					if(!isLowFloor)
					showError(Constants.kErrorHasResponseFalse);
					else
						showError(Constants.kErrorHasResponseFalseLowTram);
				}
				Log.d(WebServiceClient.class.getName(), "serviceInfo.getRoutes() = " + serviceInfo.getRoutes());
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error",
						"tramTRACKER was unable to retrieve the requested information. Please try again later");
				msg.setData(bundle);
				TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg);
				return null;
			}
			return serviceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the epoch milliseconds between the first "(" and the first "+", so "/Date(1000+0000)/"
	 * gives 1000 ms; the offset after "+" is ignored. Text without "(" is read from index 0. Text
	 * without "+", including a negative offset, throws StringIndexOutOfBoundsException. A null
	 * argument throws NullPointerException, and a non-number throws NumberFormatException. The
	 * method therefore never returns null.
	 */
	public static Date parseDate(String timeResp){
		timeResp = timeResp.substring(timeResp.indexOf("(") + 1, timeResp.indexOf("+"));
		long timeMsec = Long.valueOf(timeResp);
		return new Date(timeMsec);
		
	}

	/**
	 * Fills route and tram from one prediction entry. The whole body is one try, so the first
	 * getter that throws leaves the remaining route and tram fields unset, and the method still
	 * returns normally. The tram's route number is RouteNo without an a–d suffix, so "16a"
	 * gives 16.
	 */
	private void populateRouteAndTram(JSONObject currentTram, Date responseTime, Route route, Tram tram) {

		try {
			String upDestination = currentTram.getString("Destination");
			StringBuffer mainRouteNo = new StringBuffer(currentTram.getString("RouteNo"));
			String routeHeadBoardNo = currentTram.getString("HeadBoardRouteNo");
			route.setRouteNumber(routeHeadBoardNo);
			route.setMainRouteNo(mainRouteNo.toString());
			// A trailing a, b, c or d removes that letter from the main route number and marks the
			// route as not main, so "3a" gives "3". setMainRoute is called only in this suffix
			// case.
			if (mainRouteNo.charAt(mainRouteNo.length() - 1) == 'a' || mainRouteNo.charAt(mainRouteNo.length() - 1) == 'b'
					|| mainRouteNo.charAt(mainRouteNo.length() - 1) == 'c' || mainRouteNo.charAt(mainRouteNo.length() - 1) == 'd') {
				route.setMainRoute(false);
				route.setMainRouteNo(mainRouteNo.substring(0, mainRouteNo.length() - 1));
			} 
			
			// "3a" is then overridden: its main route number becomes the InternalRouteNo value
			// instead of "3".
			if(currentTram.getString("RouteNo").equalsIgnoreCase("3a")){
				route.setMainRouteNo(currentTram.getString("InternalRouteNo"));
			}
				
			// The up and down destinations both take the single Destination value of this
			// prediction.
			route.setUpDestination(upDestination);
			route.setDownDestination(upDestination);

			int vehicleNo = currentTram.getInt("VehicleNo");
			String tramClass = currentTram.getString("TramClass");
			tram.setVehicleNumber(vehicleNo);
			tram.setTramClass(tramClass);
			tram.setHeadboardNo(routeHeadBoardNo);
			tram.setDestination(upDestination);
			tram.setInternalRouteNo(currentTram.getInt("InternalRouteNo"));
			tram.setRouteNumber(Integer.parseInt(currentTram.getString("RouteNo").replaceAll("[a-d]$", "")));
			boolean isLowFloorTram = currentTram.getBoolean("IsLowFloorTram");
			boolean isAirConditioningAvailable = currentTram.getBoolean("AirConditioned");
			boolean DisplaysAccurateACInfo = currentTram.getBoolean("DisplayAC");
			
			boolean hasUnplannedDisruption = currentTram.optBoolean("HasDisruption");
			boolean hasPlannedOccupation = currentTram.optBoolean("HasPlannedOccupation");
			boolean hasSpecialEvent = currentTram.optBoolean("HasSpecialEvent");
			String occupancyLevel=currentTram.optString("OccupancyLevel");
			String specialEventMsg=currentTram.optString("SpecialEventMessage");
			Date arrivalDate = parseDate(currentTram.getString("PredictedArrivalDateTime"));
			if (arrivalDate != null && arrivalDate != JSONObject.NULL) {
				long arrivalTimeMillis = arrivalDate.getTime();
				long responseTimeMillis = responseTime.getTime();
				
				tram.setArrivalTime(arrivalDate);
				// The cast applies to the millisecond difference before the division, and integer
				// division truncates toward zero. An arrival 330000 ms after the response gives 5,
				// and one 30000 ms before it gives 0. Differences beyond the int range, about 24.8
				// days, wrap around.
				tram.setMinutesFromServerResponseTime((int) (arrivalTimeMillis - responseTimeMillis)/(60 * 1000));
			}
			
			if (hasUnplannedDisruption == true) {

				// getJSONObject throws if DisruptionMessage is missing or is not an object, which
				// ends the fill with the disruption flags unset. Each message overwrites the last,
				// so with three messages the tram keeps the third one's text.
				JSONObject disruptionMessage = currentTram.getJSONObject("DisruptionMessage");
				if (disruptionMessage != null && disruptionMessage != JSONObject.NULL) {
					JSONArray messages = disruptionMessage.getJSONArray("Messages");
					if (messages != null && messages != JSONObject.NULL)	
					for (int j = 0; j < messages.length(); j++) {
						currentTram = (JSONObject) messages.get(j);
						if (currentTram != JSONObject.NULL) {
							
							tram.setDisrruptionMessage(currentTram.getString("Message"));
							
						}
					}

				}
			}
			
			tram.setHasUnplannedDisruption(hasUnplannedDisruption);
			tram.setHasPlannedOccupation(hasPlannedOccupation);
			// Air conditioning is shown only when both AirConditioned and DisplayAC are true.
			tram
					.setHasAirCon(isAirConditioningAvailable && DisplaysAccurateACInfo);
			tram.setLowFloor(isLowFloorTram);
			tram.setVehicleNumber(vehicleNo);
			
			tram.setHasSpecialEvent(hasSpecialEvent);
			tram.setSpecialEventMessage(specialEventMsg);
			tram.setOccupancyLevel(occupancyLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fills a tram for a route that already exists, with the same fields as populateRouteAndTram
	 * but without a Route. HasDisruption is read with getBoolean, so a missing key stops the fill
	 * there. PredictedArrivalDateTime is read with optString, so a missing key gives an empty
	 * string that parseDate rejects, which also stops the fill. Exceptions are caught and logged,
	 * and the fields from that point on stay unset.
	 */
	private void populateTram(JSONObject currentTram, Date responseTime, Tram tram) {

		try {
			String upDestination = currentTram.getString("Destination");
			String routeHeadBoardNo = currentTram.getString("HeadBoardRouteNo");

			int vehicleNo = currentTram.getInt("VehicleNo");
			tram.setVehicleNumber(vehicleNo);
			String tramClass = currentTram.getString("TramClass");
			tram.setTramClass(tramClass);
			tram.setHeadboardNo(routeHeadBoardNo);
			tram.setDestination(upDestination);
			tram.setInternalRouteNo(currentTram.getInt("InternalRouteNo"));
			tram.setRouteNumber(Integer.parseInt(currentTram.getString("RouteNo").replaceAll("[a-d]$", "")));
			boolean isLowFloorTram = currentTram.getBoolean("IsLowFloorTram");
			boolean isAirConditioningAvailable = currentTram.getBoolean("AirConditioned");
			boolean DisplaysAccurateACInfo = currentTram.getBoolean("DisplayAC");
			boolean hasUnplannedDisruption = currentTram.getBoolean("HasDisruption");
			boolean hasPlannedOccupation = currentTram.optBoolean("HasPlannedOccupation");
			boolean hasSpecialEvent = currentTram.optBoolean("HasSpecialEvent");
			String specialEventMsg=currentTram.optString("SpecialEventMessage");
			String occupancyLevel=currentTram.optString("OccupancyLevel");
			
			Date arrivalDate = parseDate(currentTram.optString("PredictedArrivalDateTime"));
			if (arrivalDate != null && arrivalDate != JSONObject.NULL) {
				long arrivalTimeMillis = arrivalDate.getTime();
				long responseTimeMillis = responseTime.getTime();
				tram.setArrivalTime(arrivalDate);
				// Computes the same truncating minute count as populateRouteAndTram.
				tram.setMinutesFromServerResponseTime((int) (arrivalTimeMillis - responseTimeMillis)/(60 * 1000));
			}
			
			if (hasUnplannedDisruption == true) {

				JSONObject disruptionMessage = currentTram.getJSONObject("DisruptionMessage");
				if (disruptionMessage != null && disruptionMessage != JSONObject.NULL) {
					JSONArray messages = disruptionMessage.getJSONArray("Messages");
					if (messages != null && messages != JSONObject.NULL)	
					for (int j = 0; j < messages.length(); j++) {
						currentTram = (JSONObject) messages.get(j);
						if (currentTram != JSONObject.NULL) {
							
							tram.setDisrruptionMessage(currentTram.getString("Message"));
							
						}
					}

				}
			}
			tram.setHasUnplannedDisruption(hasUnplannedDisruption);
			tram.setHasPlannedOccupation(hasPlannedOccupation);
			tram
					.setHasAirCon(isAirConditioningAvailable && DisplaysAccurateACInfo);
			tram.setLowFloor(isLowFloorTram);
			tram.setVehicleNumber(vehicleNo);
			
			tram.setHasSpecialEvent(hasSpecialEvent);
			tram.setSpecialEventMessage(specialEventMsg);
			tram.setOccupancyLevel(occupancyLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * This method will create a PredictedArrivalTime object for every stop that
	 * is parsed.
	 */
	private PredictedArrivalTime parsePredictedArrivalTime(JSONObject stop) {
		// Returns null when the stop's time is JSON null or a key is missing. StopNo is read only
		// after the date, and a malformed date string throws a runtime exception that is not
		// caught here.
		try {
			if (stop.get("PredictedArrivalDateTime") != JSONObject.NULL) {
				Date arrivalDate = parseDate(stop.getString("PredictedArrivalDateTime"));

				Stop stopObject = new Stop();
				stopObject.setTrackerID(stop.getInt("StopNo"));
				return new PredictedArrivalTime(arrivalDate, stopObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Keeps at most one event per text and one per route: a text already seen is skipped, and an
	 * event whose RouteNo matches, ignoring case, one already in the list is dropped. For the
	 * entries (96, "A"), (96, "B") and (11, "A"), only the first is kept. SpecialEventMessage is
	 * read with getString, so an entry without it stops the loop and keeps what was added so far.
	 */
	private static void addSpecialEvents(ArrayList<SpecialEvent> specialEvents, JSONArray jsonArray) {

		try {
			Set<String> setSpecialEvents = new HashSet<String>();
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				SpecialEvent specialEvent = new SpecialEvent();

				String changeDescription = jsonObject.getString("SpecialEventMessage");

				if (changeDescription != null && !changeDescription.equalsIgnoreCase("null")
						&& !changeDescription.equals("") && !setSpecialEvents.contains(changeDescription)) {

					specialEvent.setChangeDescription(changeDescription);

					setSpecialEvents.add(changeDescription);

					specialEvent.setRouteNumber(jsonObject.getString("RouteNo"));

					boolean hasSpecialEvent = false;
					for (SpecialEvent currentSpecialEvent : specialEvents)
						if (currentSpecialEvent.getRouteNumber().equalsIgnoreCase(specialEvent.getRouteNumber()))
							hasSpecialEvent = true;
					if (!hasSpecialEvent)
						specialEvents.add(specialEvent);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	/*
	 * Add service changes
	 */
	private static void addServiceChanges(ArrayList<ServiceChange> serviceChanges, JSONArray jsonArray) {

		// Applies the same one-per-text and one-per-route rules as addSpecialEvents.
		// PlannedOccupationMessage is read with optString, so an entry without it is skipped
		// instead of ending the loop; RouteNo is still read with getString for any text that is
		// kept.
		try {
			Set<String> setServiceChanges = new HashSet<String>();
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				ServiceChange serviceChange = new ServiceChange();

				String changeDescription = jsonObject.optString("PlannedOccupationMessage");

				if (changeDescription != null && !changeDescription.equalsIgnoreCase("null")
						&& !changeDescription.equals("") && !setServiceChanges.contains(changeDescription)) {

					serviceChange.setChangeDescription(changeDescription);

					setServiceChanges.add(changeDescription);

					serviceChange.setRouteNumber(jsonObject.getString("RouteNo"));

					boolean hasServiceChange = false;
					for (ServiceChange currentServiceChange : serviceChanges)
						if (currentServiceChange.getRouteNumber().equalsIgnoreCase(serviceChange.getRouteNumber()))
							hasServiceChange = true;
					if (!hasServiceChange)
						serviceChanges.add(serviceChange);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Turns the entries with HasDisruption true into ServiceDisruption objects in one of two ways.
	 * Entries with MessageCount 0 share one generic disruption at index 0, whose text names every
	 * disrupted route so far. Entries with MessageCount above 0 and DisplayType Text or Tabular
	 * add one disruption per message and then end the method, so later entries are not examined.
	 * Other display types and negative counts add nothing. A missing HasDisruption key or a
	 * non-object DisruptionMessage throws, which ends the method with what was already added.
	 */
	private void addServiceDisruptions(ArrayList<ServiceDisruption> serviceDisruptions, JSONArray jsonArray) {

		try {
			ServiceDisruption serviceDisruption;
			Set<String> setServiceDisruptions = new HashSet<String>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				serviceDisruption = new ServiceDisruption();
				if (jsonObject.getBoolean("HasDisruption") == true) {
					JSONObject disruptionMessage = jsonObject.getJSONObject("DisruptionMessage");
					if (disruptionMessage != null && disruptionMessage != JSONObject.NULL) {
						int messageCount = disruptionMessage.getInt("MessageCount");
						String displayType = "";

						if (messageCount == 0) // i.e., Generic message
						{
							// A generic entry creates the shared disruption only while the list is
							// empty. Because the Text and Tabular paths return straight after
							// adding, an empty list here means no disruption has been added in
							// this call.
							if (serviceDisruptions.size() == 0)// no disruption
															   // added yet
							{
								serviceDisruptions.add(serviceDisruption);
								serviceDisruption.setText(true);
								setServiceDisruptions.add(jsonObject.getString("HeadBoardRouteNo"));
								// With a single entry in the whole reply, the text is the single
								// prefix, that entry's headboard number and the single suffix.
								if (jsonArray.length() == 1) 
									serviceDisruption.setDisruptionDescription(
											Constants.kErrorGenericDisruptionSinglePrefix +
											jsonObject.getString("HeadBoardRouteNo") + Constants.kErrorGenericDisruptionSingleSuffix);
								else// more than 1 disruption
								{
									// With more entries, only this first route is in the set so
									// far, so the single prefix and suffix are chosen. The route
									// is written as db.getRouteHeadboardNo gives it for its route
									// number, not as the raw headboard text.
									StringBuffer buffer = new StringBuffer();
									// add the routeNo of all disrupted routes
									setServiceDisruptions.add(jsonObject.getString("HeadBoardRouteNo"));

									if (setServiceDisruptions.size() > 1)
										buffer.append(Constants.kErrorGenericDisruptionMultiplePrefix);
									 else 
										 buffer.append(Constants.kErrorGenericDisruptionSinglePrefix);
									
									// Headboard numbers are mapped to numeric route numbers,
									// sorted ascending and mapped back for display, so the
									// headboards for routes 96 and 11 are listed as 11 then 96.
									TreeSet<Integer> sortedRouteNumbers = toSortedRouteNumbers(setServiceDisruptions);
									Iterator<Integer> iterator = sortedRouteNumbers.iterator();
									TramTrackerDatabase db = RouteLookup.getDatabase(TramTrackerMainActivity.getInstance());
									while(iterator.hasNext())
									{
										buffer.append(db.getRouteHeadboardNo(iterator.next()) + ", ");
									}
									
									// Drops the trailing ", " that the loop leaves behind.
									if(buffer.substring(buffer.length()-2, buffer.length()).equalsIgnoreCase(", "))
										buffer.delete(buffer.length()-2, buffer.length());
									
									if (setServiceDisruptions.size() > 1)
										buffer.append(Constants.kErrorGenericDisruptionMultipleSuffix);
									else
										buffer.append(Constants.kErrorGenericDisruptionSingleSuffix);
									
									serviceDisruption.setDisruptionDescription(buffer.toString());
								}
							} else // otherwise just update the generic
								   // message
							{
								// first get the 1st one which should be the
								// generic
								serviceDisruption = serviceDisruptions.get(0);
								StringBuffer buffer = new StringBuffer();
								// The text is rebuilt from the whole set each time. A repeated
								// headboard leaves the set, and so the text, as it was. A new one
								// switches to the multiple prefix and suffix once two or more
								// routes are in the set.
								setServiceDisruptions.add(jsonObject.getString("HeadBoardRouteNo"));
								if (setServiceDisruptions.size() > 1) 
									buffer.append(Constants.kErrorGenericDisruptionMultiplePrefix);
								 else 
									 buffer.append(Constants.kErrorGenericDisruptionSinglePrefix);
								
								TreeSet<Integer> sortedRouteNumbers = toSortedRouteNumbers(setServiceDisruptions);
								Iterator<Integer> iterator = sortedRouteNumbers.iterator();
								TramTrackerDatabase db = RouteLookup.getDatabase(TramTrackerMainActivity.getInstance());
								while(iterator.hasNext())
								{
									buffer.append(db.getRouteHeadboardNo(iterator.next()) + ", ");
								}
								
								if(buffer.substring(buffer.length()-2, buffer.length()).equalsIgnoreCase(", "))
									buffer.delete(buffer.length()-2, buffer.length());
								
								if (setServiceDisruptions.size() > 1)
									buffer.append(Constants.kErrorGenericDisruptionMultipleSuffix);
								else
									buffer.append(Constants.kErrorGenericDisruptionSingleSuffix);
								
								serviceDisruption.setDisruptionDescription(buffer.toString());
							}

							// The generic disruption's route number ends up as the headboard of
							// the last generic entry processed.
							serviceDisruption.setRouteNumber(jsonObject.getString("HeadBoardRouteNo"));
						}

						else if (messageCount > 0) {
							// check the display type now.
							displayType = disruptionMessage.getString("DisplayType");

							// Each non-null message becomes its own text disruption with its Route
							// and Message. MessageId is read only when the AdditionalInfoOnWebsite
							// key is present, whatever its value.
							if (displayType.equalsIgnoreCase("Text")) {
								JSONArray messages = disruptionMessage.getJSONArray("Messages");
								if (messages != null && messages != JSONObject.NULL) {
									for (int j = 0; j < messages.length(); j++) {
										JSONObject message = (JSONObject) messages.get(j);
										if (message != JSONObject.NULL) {
											serviceDisruption.setText(true);
											serviceDisruption.setRouteNumber(message.getString("Route"));
											serviceDisruption.setDisruptionDescription(message
													.getString("Message"));
											if(message.has("AdditionalInfoOnWebsite"))
											{
												serviceDisruption.setHasAdditionalInfoOnWebsite(message.getBoolean("AdditionalInfoOnWebsite"));
												serviceDisruption.setMessageId(message.getString("MessageId"));
											}
											else
												serviceDisruption.setHasAdditionalInfoOnWebsite(false);
											
											serviceDisruptions.add(serviceDisruption);
											serviceDisruption = new ServiceDisruption();
										}
									}
									return;
								}
							}

							else if (displayType.equalsIgnoreCase("Tabular")) {
								// directly retrieve the messages;
								JSONArray messages = disruptionMessage.getJSONArray("Messages");
								if (messages != null && messages != JSONObject.NULL) {
									for (int j = 0; j < messages.length(); j++) {
										// getJSONObject throws on a JSON null element, which ends
										// the method. Tabular messages are flagged as not text and
										// are otherwise stored as in the Text case.
										JSONObject message = messages.getJSONObject(j);
										serviceDisruption.setText(false);
										serviceDisruption.setDisruptionDescription(message
												.getString("Message"));

										if (message != JSONObject.NULL) {
											serviceDisruption.setRouteNumber(message.getString("Route"));
											
											if(message.has("AdditionalInfoOnWebsite"))
											{
												serviceDisruption.setHasAdditionalInfoOnWebsite(message.getBoolean("AdditionalInfoOnWebsite"));
												serviceDisruption.setMessageId(message.getString("MessageId"));
											}
											else
												serviceDisruption.setHasAdditionalInfoOnWebsite(false);
											
											serviceDisruptions.add(serviceDisruption);
											serviceDisruption = new ServiceDisruption();

										}
									}
									return;
								}
							}

						}
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/*
	 * This method will convert the resulting input stream into a JSON Object.
	 */
	private static JSONObject readJsonObject(InputStream in) {
		// Joins the body's lines without line breaks, using the platform default charset; JSON
		// text stays valid because JSON strings cannot hold raw line breaks. A null stream or any
		// read or parse failure returns null. The stream is closed only when reading succeeds.
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			in.close();
			return new JSONObject(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(WebServiceClient.class.getName(), "JSON error");
			return null;
		}

	}

	/**
	 * Builds timetable trams and keeps the list ordered by arrival time as it goes. TripID,
	 * VehicleNo, IsLowFloorTram, AirConditioned, DisplayAC and PredictedArrivalDateTime are
	 * required, and any missing or malformed value makes the whole method return null. The
	 * headboard number falls back to RouteNo when HeadBoardRouteNo is absent or empty.
	 */
	private static ArrayList<Tram> parseTrams(JSONArray trams) {
		try {
			JSONObject currentTram;

			ArrayList<Tram> insertAfter = new ArrayList<Tram>();
			int insertIndex = 0;
			for (int i = 0; i < trams.length(); i++) {
				currentTram = (JSONObject) trams.get(i);

				Tram tram = new Tram();
				int tripID = currentTram.getInt("TripID");
				int vehicleNo = currentTram.getInt("VehicleNo");
				String destination = "";
				if(currentTram.has("Destination"))
					destination = currentTram.getString("Destination");
				String headboardNO = "";
				if(currentTram.has("HeadBoardRouteNo"))
					headboardNO = currentTram.getString("HeadBoardRouteNo");
				if(headboardNO.isEmpty() && currentTram.has("RouteNo"))
					headboardNO = currentTram.getString("RouteNo");
				
				boolean isLowFloor = currentTram.getBoolean("IsLowFloorTram");
				boolean hasAirCon = currentTram.getBoolean("AirConditioned");
				boolean displaysAccurateAirCon = currentTram.getBoolean("DisplayAC");
				boolean hasUnplannedDisruption = currentTram.optBoolean("HasDisruption");
				boolean hasPlannedOccupation = currentTram.optBoolean("HasPlannedOccupation");
				boolean hasSpecialEvent = currentTram.optBoolean("HasSpecialEvent");	
				String specialEventMessage=currentTram.optString("SpecialEventMessage");
				String occupancyLevel=currentTram.optString("OccupancyLevel");
				
				// Every tram that reaches the sort has an arrival time, because parseDate either
				// returns a Date or throws.
				Date arrivalDate = parseDate(currentTram.getString("PredictedArrivalDateTime"));
				if (arrivalDate != JSONObject.NULL) {
					tram.setArrivalTime(arrivalDate);
				}
				tram.setHasUnplannedDisruption(hasUnplannedDisruption);
				tram.setHasPlannedOccupation(hasPlannedOccupation);
				
				// setHasAirCon is called only when both flags are true; otherwise the Tram keeps
				// its own default.
				if ((hasAirCon && displaysAccurateAirCon))
					tram.setHasAirCon(hasAirCon);
				tram.setLowFloor(isLowFloor);
				tram.setVehicleNumber(vehicleNo);
				if (!destination.isEmpty())
					tram.setDestination(destination);
				if (!headboardNO.isEmpty())
					tram.setHeadboardNo(headboardNO);
				
				tram.setHasSpecialEvent(hasSpecialEvent);
				tram.setSpecialEventMessage(specialEventMessage);
				tram.setOccupancyLevel(occupancyLevel);
				
				
				tram.setTripID(tripID);

				// Insert the tram before the first tram that arrives later,
				// so the list stays sorted by arrival time

				if (insertAfter.size() == 0) {
					insertAfter.add(tram);
				} else {
					Tram current;
					insertIndex = 0;
					// The new tram goes before the first tram that arrives strictly later, so
					// equal times keep their input order. Arrivals of 10:05, 10:01 and 10:05 come
					// out as 10:01, then the first 10:05, then the second.
					for (int j = 0; j < insertAfter.size(); j++) {
						current = insertAfter.get(j);
						if (tram.getArrivalTime().before(current.getArrivalTime()))
							break;
						insertIndex = j + 1;
					}
					insertAfter.add(insertIndex, tram);

				}

			}
			return insertAfter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	 /**
	  * Requests the scheduled trams for a stop, route and direction from the time in cal, and
	  * returns them as the arrival-ordered Tram list from parseTrams. The time is formatted to the
	  * minute with seconds written as a literal 00. The URL ends with strAIDComplete and the
	  * token, without strCID. Null comes back on a failed fetch, an error or empty reply, a
	  * responseObject that is not an array, or any exception.
	  */
	 public ArrayList getTimetables(String trackerId, String routeNo, Calendar cal, boolean isUp) {
         try {
                 String calInText = (String) DateFormat.format("yyyy-MM-dd'T'kk:mm:'00'", cal);
                 String url = MainApplication.legacyServiceBaseUrl + "GetSchedulesCollection"
                                 + "/" + trackerId + "/" + routeNo 
                                 + "/" + isUp + "/"
                                 + calInText + Constants.strAIDComplete + Constants.token;
                 Log.d(WebServiceClient.class.getName(), "-- url for timetables getting:  " + redactToken(url));
                 InputStream stream = fetchStream(url);
                 JSONArray arrDatas = null;

                 if (stream != null) {
                         JSONObject jsonObject = readJsonObject(stream);

                         String errorMessage = "";
                         String timeRequested = "";

                         if (!jsonObject.getBoolean("hasError")
                                         && jsonObject.getBoolean("hasResponse")) {
                                 if (jsonObject.get("timeRequested") != JSONObject.NULL)
                                         timeRequested = jsonObject.getString("timeRequested");
                                 if (jsonObject.get("timeResponded") != JSONObject.NULL)
                                         timeResponded = jsonObject.getString("timeResponded");
                                 Log.d(WebServiceClient.class.getName(), "-- time table response: "
                                                 + jsonObject.get("responseObject").toString());
                                 Object obj = jsonObject.get("responseObject");
                                 if (obj.getClass() == JSONArray.class) {
                                         arrDatas = (JSONArray) obj;
                                 } else {
                                         arrDatas = null;
                                 }
                         }

                         else {
                                 // When hasResponse is false, the message names the requested
                                 // route between the timetable prefix and suffix.
                                 if (jsonObject.getBoolean("hasError")) {
                                         errorMessage = jsonObject.getString("errorMessage");
                                         showError(errorMessage);
                                 } else
                                         showError(Constants.kErrorHasResponseFalseTimeTablePrefix + routeNo + Constants.kErrorHasResponseFalseTimeTableSuffix);
                                 arrDatas = null;
                         }

                         if (arrDatas != null) {

                                 return parseTrams(arrDatas);
                                 
                         }
                 }
         } catch (Exception e) {
                 e.printStackTrace();
         }
         return null;
	}
	 
	 /**
	  * Maps each headboard number to its route number through the route database and collects the
	  * results in a TreeSet, which sorts them ascending and merges headboards that map to the same
	  * route. If a database value is text that is not a number, Integer.valueOf throws
	  * NumberFormatException up to addServiceDisruptions, whose catch ends that method.
	  */
	 private TreeSet<Integer> toSortedRouteNumbers(Set<String> headboardRouteNumbers) {
			TreeSet<Integer> sortedRouteNumbers = new TreeSet<Integer>();

			TramTrackerDatabase db = RouteLookup
					.getDatabase(TramTrackerMainActivity.getInstance());

			for (String headboardRouteNumber : headboardRouteNumbers) {
				sortedRouteNumbers.add(Integer.valueOf(db.getRouteNo(headboardRouteNumber)));
			}

			return sortedRouteNumbers;
		}



}
