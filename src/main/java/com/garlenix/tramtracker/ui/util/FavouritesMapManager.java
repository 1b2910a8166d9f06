/*
 * Places one marker for each favourite stop, across all the favourite groups it is given, on a
 * Google Map, and opens a favourite-stop dialog for a tapped marker once the camera comes to rest.
 * showFavourites replaces the stored groups, clears the map and dismisses any open dialog. It then
 * adds markers tagged with their Favourite and registers this object as the click and camera-idle
 * listener. A marker click only records the marker and sets a flag. onCameraIdle consumes that
 * flag, reads the tag back and shows the dialog with whatever listener setListener last supplied.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;
import java.util.Iterator;

public class FavouritesMapManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {
    // Map object
    private GoogleMap map;
    private final Activity activity;

    public Marker clickedMarker;
    private FavouriteStopDialog detailDialog;
    private StopActionDialog.StopDialogListener listener;
    private boolean markerClicked;
    /**
     * Drawable resource id, fixed in the constructor, used as the icon of every favourite marker.
     */
    private int markerIcon;

    /**
     * Favourites from each group shown are appended here as their markers are added.
     */
    private ArrayList favourites;
    private ArrayList favouriteGroups;

    /**
     * Constructor.
     *
     * A map manager is responsible for managing the state of markers on a displayed Google Map
     */
    public FavouritesMapManager(Activity activity, GoogleMap map){
        this.map = map;
        this.markerIcon = ResourceIds.DrawableIds.favouriteStopMarker;
        this.activity = activity;
        this.favouriteGroups = new ArrayList<>();
        this.favourites = new ArrayList<>();
    }

    public void clearMarkers() {
        // With no map there is nothing to clear, so the call does nothing.
        if (map!=null){
            map.clear();
        }
    }

    public void setListener(StopActionDialog.StopDialogListener listener){
        this.listener = listener;
    }

    public void showFavourites(ArrayList favouritesGroups) {
        this.favouriteGroups.clear();
        this.favouriteGroups.addAll(favouritesGroups);
        clearMarkers();
        if (detailDialog!=null){
            detailDialog.dismiss();
        }
        // The stored groups are already replaced and any dialog dismissed by this point; without a
        // map only the markers are skipped.
        if (map==null){
            return;
        }

        for (Iterator it = favouritesGroups.iterator(); it.hasNext(); ){
            FavouritesGroup group = (FavouritesGroup) it.next();
            ArrayList favourites = group.getFavourites();
            this.favourites.addAll(favourites);
            for (Iterator i = favourites.iterator(); i.hasNext();){
                Favourite favourite = (Favourite) i.next();
                Stop stop = favourite.getStop();
                // Stop coordinates are integers in millionths of a degree, so a latitude of
                // -37813600 becomes -37.8136.
                LatLng pos = new LatLng((double) stop.getLatitudeE6() / 1000000.0, (double) stop.getLongitudeE6() / 1000000.0);
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(pos)
                        .icon(BitmapDescriptorFactory.fromResource(this.markerIcon)));
                // The tag is how onCameraIdle gets the Favourite back from the tapped marker.
                marker.setTag(favourite);

                // Registration happens inside the loop, so this call registers no listeners when
                // every group is empty.
                map.setOnMarkerClickListener(this);
                map.setOnCameraIdleListener(this);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // The dialog waits for the camera to stop, because onMarkerClick lets the map run its
        // default tap handling first.
        if (markerClicked){
            markerClicked = false;
            Favourite favourite = (Favourite) clickedMarker.getTag();
            detailDialog = new FavouriteStopDialog(activity, favourite);
            detailDialog.setListener(listener);
            detailDialog.show();
            clickedMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        markerClicked = true;
        clickedMarker = marker;
        // Returning false lets the map do its default marker-tap behaviour of moving the camera to
        // the marker and showing its info window.
        return false;
    }

}
