/*
 * Checks a web service for data changes since the last recorded update, then downloads and writes
 * those changes into the local tram database. checkForUpdate stores the activity, preferences and
 * callback, then starts UpdateCheckTask on a thread pool. That task stores the raw JSON in
 * UpdatePreferences and reports through the callback whether any change array is non-empty.
 * applyUpdates runs ApplyUpdatesTask, which fetches full records for changed routes, stops, ticket
 * outlets and points of interest and saves them. Both tasks commit the last-update timestamp
 * through the shared preferences editor.
 */
package com.garlenix.tramtracker.webserviceinteraction;

import app.favourites.TramTrackerDatabase2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import callbacks.Callback;


import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import android.app.Activity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;
import com.garlenix.tramtracker.ui.util.UpdatePreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the web service for data changes since the last recorded update and applies them to the
 * local database. checkForUpdate must run before applyUpdates, because it sets the activity, preferences
 * and editor that both tasks use.
 */
public class UpdateController {	
	/**
	 * Kept across checks on the same instance, so a check that gets no stream returns whatever the
	 * previous check left here.
	 */
	boolean updatesAvailable = false;
	NetworkMapStore mapStore;
	UpdatePreferences updatePrefs;
	private Activity activity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Callback callback;
	/**
	 * Read only by ApplyUpdatesTask; when this is null, the route and stop sections are skipped
	 * entirely.
	 */
	private JSONObject changes;
	/**
	 * Each of these arrays gates its own section of ApplyUpdatesTask; a null value skips that
	 * section.
	 */
	private JSONArray ticketOutletChanges;
	private JSONArray poiChanges;
	
	private UpdateController self = this;
	
	public void checkForUpdate(Callback callback, Activity activity) {
		prefs = activity.getSharedPreferences(Constants.kSharedPrefIdentifier, Context.MODE_PRIVATE);
		mapStore = new NetworkMapStore(activity);
		prefsEditor = prefs.edit();	
		
		this.activity = activity;
		this.callback = callback;
		
		(new UpdateCheckTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}

	/**
	 * Passes the activity from checkForUpdate as the database context, so it is null if checkForUpdate was never
	 * called.
	 */
	public void applyUpdates() {
		(new ApplyUpdatesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] {this.activity});
	}

	/**
	 * Runs the network request and JSON parsing off the UI thread, then hands the boolean result
	 * to the callback on the UI thread.
	 */
	private class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
       /**
        * Returns the raw response body stream, or null after printing the stack trace when the URI
        * is malformed or the request fails at the protocol or IO level.
        */
       private InputStream fetchStream(String apiUrl) {
		 	AbstractHttpClient mHttpClient = new DefaultHttpClient();
			HttpResponse response = null;
			try{
			 	URI uri = new URI(apiUrl);
				HttpGet request = new HttpGet(uri);
				response = mHttpClient.execute(request);
				return response.getEntity().getContent();
			 } catch (URISyntaxException e) {
				e.printStackTrace();
			 } catch (ClientProtocolException e){
				e.printStackTrace();
			 }catch(IOException e){
				e.printStackTrace();
			 }
			return null;
	    }
	        
	    /**
	     * Joins the lines without separators, which JSON parsing tolerates, and closes the stream.
	     * Any read or parse failure, including malformed JSON, yields null.
	     */
	    private JSONObject parseJsonObject(InputStream is){          
	    	String json;
	    	JSONObject obj = null;	    
	    	try{
	    		DebugLog.log("trying to parse1");
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line);
		        }
		        is.close();
		        json = sb.toString();          
		        obj= new JSONObject(json);
		        DebugLog.log("trying to parse2");		      
		    }catch(Exception e){
		    	e.printStackTrace();
		    	DebugLog.log("error in parsing: "+e.getMessage());
		    }
	    	return obj;	    
	    }
	        
	    @Override
		protected Boolean doInBackground(Void... unused) {
			Log.w("UpdateCheckTask", "Update process started");
			// Serves both as the floor for the requested date and as the default when no
			// last-update preference has been stored yet.
			Calendar fmLaunchDate = new GregorianCalendar(Constants.kLastUpdateYear, Constants.kLastUpdateMonth, Constants.kLastUpdateDayOfMonth);
			Calendar lastUpdateCheckData;
			long timeInMillies = prefs.getLong(Constants.kLastUpdateDate, fmLaunchDate.getTimeInMillis());
			lastUpdateCheckData = new GregorianCalendar();
			lastUpdateCheckData.setTime(new Date(timeInMillies));
			Calendar newDate = new GregorianCalendar();
		
			try {
				// Never ask for updates older than the date of the bundled data
				if(fmLaunchDate.after(lastUpdateCheckData)){
					lastUpdateCheckData = fmLaunchDate;
				}
				
				// The service expects the date as a year-month-day path segment.
				CharSequence lastUpdateText = DateFormat.format("yyyy-MM-dd", lastUpdateCheckData);

				String updateUrl;
				updateUrl = MainApplication.apiBaseUrl + "updates/" + lastUpdateText + "?authid=" +  Constants.strAuthIDVal + Constants.tokenVal;

				System.out.println("-- global update url: "+MainApplication.apiBaseUrl + "updates/" + lastUpdateText);
				
				InputStream jsonStream = fetchStream(updateUrl);

				// Both flags are reset before parsing, so a failed fetch or parse leaves "update
				// available" false in preferences.
				updatePrefs = new UpdatePreferences(activity);
				updatePrefs.setUpdateAvailable(false);
				updatePrefs.setUpdateCompleted(false);
				if(jsonStream != null) {
					JSONObject mainJsonObj = parseJsonObject(jsonStream);
					
					if(mainJsonObj != null){
						System.out.println("-- global update data: "+mainJsonObj.toString());
						
						updatePrefs.setUpdateData(mainJsonObj.toString());
						
						// Once any JSON parses, the check time is stored as the last update, even
						// when every change array is empty. The next check therefore asks only for
						// changes from this moment on.
						Calendar cal = Calendar.getInstance();					
						prefsEditor.putLong(Constants.kLastUpdateDate, cal.getTimeInMillis());
						prefsEditor.commit();
						System.out.println("-- updated date : "+prefs.getLong(Constants.kLastUpdateDate, 0));
						// Any one of the eight arrays being non-empty marks updates as available.
						// A missing key makes getJSONArray throw; the catch below then leaves the
						// preference false and updatesAvailable at its prior value.
						if((mainJsonObj.getJSONArray("updatedStops").length() > 0) ||
							(mainJsonObj.getJSONArray("deletedStops").length() > 0) ||
							(mainJsonObj.getJSONArray("updatedRoutes").length() > 0) ||
							(mainJsonObj.getJSONArray("deletedRoutes").length() > 0) || 
							(mainJsonObj.getJSONArray("updatedTicketOutlets").length() > 0) ||
							(mainJsonObj.getJSONArray("deletedTicketOutlets").length() > 0) ||
							(mainJsonObj.getJSONArray("updatedPoi").length() > 0) ||  
							(mainJsonObj.getJSONArray("deletedPoi").length() > 0)				
						) {
							updatesAvailable = true;
						} else {
							updatesAvailable = false;
						}
						
						updatePrefs.setUpdateAvailable(updatesAvailable);
						
					}else{
						System.out.println("-- no update data");
					}					
					
				}
	          
			} catch (Exception e) {	        	         
				e.printStackTrace();
			}			
			return updatesAvailable;
		}		


		/**
		 * Calls onCheckComplete on the UI thread; an exception thrown by the callback is printed
		 * and not propagated.
		 */
		protected void handleResult(Boolean result){
			super.onPostExecute(result);
			try {
				callback.onCheckComplete(result);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

	}

	/**
	 * Posts a message whose bundle holds the text under "error" to the main activity's handler; it
	 * is also used for the success notice.
	 */
	public void sendError(String error){
		Message messageToMainThread = new Message();
		Bundle messageBundle = new Bundle();
		messageBundle.putString("error", error);
		messageToMainThread.setData(messageBundle);
		TramTrackerMainActivity.getInstance().messageHandler.sendMessage(messageToMainThread);

		
	}
	
	/**
	 * Applies each change category in a fixed order: routes, stops, ticket outlets, then points of
	 * interest. A failed database write in any category returns false immediately.
	 */
	private  class ApplyUpdatesTask extends AsyncTask<Context, Void, Boolean> {
		
		/**
		 * The web client is obtained once per task instance; the database is opened inside
		 * doApplyUpdates.
		 */
		WebServiceClient client = TramTrackerApiProvider.getInstance();
		TramTrackerDatabase2 database;
	
		/**
		 * Only the first context is used. The result is true unless a database write reports
		 * failure; an exception is printed and the last value of result is returned.
		 */
		protected Boolean doApplyUpdates(Context... context){
			Boolean result = true;
			try {
				database = new TramTrackerDatabase2(context[0]);						 	
			  	
				// Route and stop changes are only applied when a change set is present
				if(changes != null) {
					JSONArray routeChanges = null;				
					// The instanceof check leaves routeChanges null when the value is JSON null or
					// an object. A missing key makes get throw, and the whole run jumps to the
					// catch.
					if(changes.get("RouteChanges") instanceof JSONArray){
						routeChanges = changes.getJSONArray("RouteChanges");  
					}
				      
				    ArrayList<String> alImageUrlArray = new ArrayList<String>();
				    
				    if((routeChanges!=null) && (routeChanges!= JSONObject.NULL)) {
				    	if(routeChanges.length() > 0) {
				        	for(int i=0; i<routeChanges.length(); i++) {
				        		JSONObject routeObj = routeChanges.getJSONObject(i);		    		
				        		// Only DELETE removes a route. Any other action re-fetches its
				        		// destinations and stops, and a route whose fetch has an error or
				        		// no response is skipped without failing the run.
				        		if(routeObj.getString("Action").equalsIgnoreCase("DELETE")) {
				        			result = database.deleteRoute(routeObj);
				        			if(!result) {
				        				return false;
				        			}
				        		} else {  			
				        			JSONObject servicesAtStopResult = client.getDestinationsForRoute(routeObj.getString("ID"));
				        			if((servicesAtStopResult.getBoolean("hasError") == false) && (servicesAtStopResult.getBoolean("hasResponse") == true)) {
				        				JSONObject timetableResult = client.getAllStopsForRoutes(routeObj.getString("ID"));
				        				if((timetableResult.getBoolean("hasError") == false) && (timetableResult.getBoolean("hasResponse") == true)) {
				        					JSONArray timetables = timetableResult.getJSONArray("responseObject");
				        					if((timetables != null) && (timetables!= JSONObject.NULL)) {
				        						result = true;
					    		        		// Passes the first destination record.
					    		        		// alImageUrlArray is shared across all routes in
					    		        		// this loop.
					    		        		result = database.saveRoute(routeObj, servicesAtStopResult.getJSONArray("responseObject").getJSONObject(0), timetables, alImageUrlArray);
					    		        		if(!result) {
					    		        			return false;
					    		        		}
				        					}
				        				}      			
				        			}	               
				        		}    		    		
				        	}
				    	}
				    }
				    
					// alUpdateStops and alUpdateObjects are filled together, so index i in one
					// matches index i in the other.
					ArrayList<Integer> alUpdateStops = new ArrayList<Integer>();
					ArrayList<Integer> alDeleteStops = new ArrayList<Integer>();
					ArrayList<JSONArray> alUpdateObjects = new ArrayList<JSONArray>();
					
					JSONArray stopChanges = null;
					if(changes.get("StopChanges") instanceof JSONArray){
						stopChanges = changes.getJSONArray("StopChanges");  
					}				
					if((stopChanges != null) && (stopChanges != JSONObject.NULL)) {
				    	if(stopChanges.length() > 0) {
						    
				    		for(int i=0; i<stopChanges.length(); i++) {
				        		JSONObject stopInfoObj = stopChanges.getJSONObject(i);
				        		// A stop whose information fetch fails is dropped from both the
				        		// update and delete lists. Any action other than UPDATE is treated
				        		// as a delete.
				        		if(stopInfoObj.getString("Action").equalsIgnoreCase("UPDATE")) {		    			
				        			JSONObject stopResultObject = client.getStopInformation(stopInfoObj.getString("StopNo"));					            
				        			if(stopResultObject.getBoolean("hasError") == false && (stopResultObject.getBoolean("hasResponse") == true)) {
				        				alUpdateObjects.add(stopResultObject.getJSONArray("responseObject"));		            	    				
				        				alUpdateStops.add(stopInfoObj.getInt("StopNo"));
				        			}
				        		} else {
				        			alDeleteStops.add(stopInfoObj.getInt("StopNo"));
				        		}	                
				        	}
			    		

						    System.out.println("alUpdateStops = "+alUpdateStops);
						    System.out.println("alDeleteStops = "+alDeleteStops);
						    System.out.println("alUpdateObjects = "+alUpdateObjects);
				        	// All stop changes are written in one call, and only when StopChanges
				        	// is non-empty.
				        	if(!database.updateStops(alUpdateStops, alDeleteStops, alUpdateObjects)) {
				        		result = false;
				        		sendError("Error updating stops.");
				        		return false;
				        	}
			    		
				    	} 
					}
				}
			    
			    if((ticketOutletChanges != null) && (ticketOutletChanges != JSONObject.NULL)) {
			    	
			    	ArrayList<Integer> alUpdatedIds = new ArrayList<Integer>();
					ArrayList<Integer> alDeletedIds = new ArrayList<Integer>();
					ArrayList<JSONObject> alUpdatedTicketOutlets = new ArrayList<JSONObject>();
			    	// Actions other than UPDATE or DELETE are ignored. For UPDATE, the outlet
			    	// record is added without checking its error flags, keeping it aligned by
			    	// index with alUpdatedIds.
			    	for(int i=0; i<ticketOutletChanges.length(); i++) {
			    		JSONObject ticketOutletInfoObj = ticketOutletChanges.getJSONObject(i);
			    		if(ticketOutletInfoObj.getString("Action").equalsIgnoreCase("UPDATE")) {
			    			alUpdatedIds.add(new Integer(ticketOutletInfoObj.getInt("ID")));
			    			alUpdatedTicketOutlets.add(client.getTicketOutletById(ticketOutletInfoObj.getString("ID")));
			    		
			    		} else if(ticketOutletInfoObj.getString("Action").equalsIgnoreCase("DELETE")) {
			    			alDeletedIds.add(new Integer(ticketOutletInfoObj.getInt("ID")));
			    		}
			    	}
			    	result = database.updateTicketOutlets(alUpdatedIds, alDeletedIds, alUpdatedTicketOutlets);
			    	// Outlet links are refreshed for the updated ids before the result of the
			    	// outlet write is checked.
			    	database.updateStopOutletLinks(alUpdatedIds);
			    	if(!result) {
			    		sendError("Error updating ticket outlets.");
			    		return false;
			    	}
			    }
			    
			    if((poiChanges != null) && (poiChanges != JSONObject.NULL)){
			    	ArrayList<Integer> alUpdatedIds = new ArrayList<Integer>();
	    			ArrayList<Integer> alDeletedIds = new ArrayList<Integer>();
	    			ArrayList<JSONObject> alUpdatedPOIs = new ArrayList<JSONObject>();
	    			ArrayList<JSONObject> alUpdatedPOIsStops = new ArrayList<JSONObject>();
			    	for(int i=0; i<poiChanges.length(); i++) {

			    		JSONObject poiInfoObj = poiChanges.getJSONObject(i);
			    		if(poiInfoObj.getString("Action").equalsIgnoreCase("UPDATE")) {
			    			JSONObject poiResult = client.getPointOfInterestById(poiInfoObj.getString("POIId"));
			    			// A POI is added only when both its record and its stop list fetch
			    			// succeed, so the ids, POIs and stops lists stay aligned by index.
			    			if(poiResult.getBoolean("hasError") == false && (poiResult.getBoolean("hasResponse") == true)) {
			    				JSONObject poiStopsResult = client.getStopsByPointOfInterestId(poiInfoObj.getString("POIId"));
			    				if(poiStopsResult.getBoolean("hasError") == false && (poiStopsResult.getBoolean("hasResponse") == true)) {
			    					alUpdatedIds.add(new Integer(poiInfoObj.getInt("POIId")));
			    					alUpdatedPOIs.add(poiResult);
			    					alUpdatedPOIsStops.add(poiStopsResult);
			    				}
			    			}
			    		} else if(poiInfoObj.getString("Action").equalsIgnoreCase("DELETE")) {
			    			alDeletedIds.add(new Integer(poiInfoObj.getInt("POIId")));
			    		}
			    	}
	    			result = database.savePoisWithStops(alUpdatedIds, alDeletedIds, alUpdatedPOIs, alUpdatedPOIsStops);
			    		
					if(!result) {
			    		sendError("Error updating points of interest.");
			    		return false;
		    		}
			    }
		    
			    // Reached only when no section returned early. The last-update time is set again
			    // here, the success notice goes to the main thread, and then the change is
			    // committed.
			    if(result) {
			    	Calendar cal = Calendar.getInstance();					
					prefsEditor.putLong(Constants.kLastUpdateDate, cal.getTimeInMillis());
			    	sendError("Update completed");
					prefsEditor.commit();

			    }
			    
			    database.close();
			  
			} catch (Exception e) {
			  	e.printStackTrace();
			}
		    return result;
		}

		/**
		 * Defers to the default AsyncTask onPostExecute; nothing is reported back to the caller.
		 */
		protected void handleResult(Boolean result){
			super.onPostExecute(result);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		@Override
 		protected Boolean doInBackground(Context... context) {
 			return doApplyUpdates(context);
		}
	}
	
}
