// Plain stand-in for the Play services class com.google.android.gms.maps.MapView, written from the
// project's callers: a real View holding one GoogleMap. It draws a plain background with the markers'
// icons at their places, hands a tap on a marker to the map, keeps the camera in the saved state, and
// gives the map to getMapAsync callbacks on the main thread once onCreate has run.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String KEY_LATITUDE = "MapView.camera.latitude";
    private static final String KEY_LONGITUDE = "MapView.camera.longitude";
    private static final String KEY_ZOOM = "MapView.camera.zoom";
    private static final float MARKER_RADIUS_DP = 10f;

    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
        markerPaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            postReady(callback);
        }
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            postReady(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void postReady(final OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        waiting.clear();
        map.release();
        created = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(KEY_LATITUDE, camera.target.latitude);
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
        Projection projection = map.getProjection();
        float radius = MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Drawable icon = marker.getIcon() == null ? null : loadIcon(marker.getIcon().getResourceId());
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (2 * radius);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (2 * radius);
                // Anchored at the middle of its bottom edge, like a map pin.
                icon.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(p.x, p.y, radius, markerPaint);
            }
        }
    }

    private Drawable loadIcon(int resourceId) {
        try {
            return getContext().getDrawable(resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A tap (down and up without moving) on a drawn marker goes to the map as a marker click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled; the real view also pans, zooms and rotates the camera on drag and
        // pinch gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                Marker tapped = markerAt(event.getX(), event.getY());
                if (tapped != null) {
                    map.performMarkerClick(tapped);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The topmost marker whose drawn area (a pin standing on its point) holds the tap. */
    private Marker markerAt(float x, float y) {
        // The hit area is a fixed box scaled from the marker radius, not from the icon's size,
        // whereas a real map tests the drawn marker image.
        float reach = 2 * MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point p = projection.toScreenLocation(markers.get(i).getPosition());
            if (Math.abs(x - p.x) <= reach && y <= p.y + reach / 2 && y >= p.y - 2 * reach) {
                return markers.get(i);
            }
        }
        return null;
    }
}
