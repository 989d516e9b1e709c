// Stand-in for com.here.android.mpa.mapping.Map of the HERE Android SDK 3.x (outside SDK, not served).
// It renders nothing: it keeps the map's state (centre, zoom level, the objects added to it, the
// position indicator) and tells transform listeners when the map has moved, as the real map does
// when a pan or a programmatic move ends.
//
// Moving it: setCenter(..) or zoomTo(..) (from the app or a test) moves the centre and then, posted
// on the main looper, calls onMapTransformStart() and onMapTransformEnd(MapState) on every listener
// registered at the time of the call. A touch drag on MapFragment's view pans the centre (see
// MapFragment). setZoomLevel only changes the zoom and fires nothing. getMapObjects() lists what the
// app has put on the map (markers and polylines), in the order added.
package com.here.android.mpa.mapping;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Map {
    public enum Animation {
        NONE,
        LINEAR
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    static final double MIN_ZOOM = 0.0;
    static final double MAX_ZOOM = 20.0;
    /** Width in pixels of the whole world at zoom level 0 (one 256-pixel tile). */
    private static final double WORLD_PIXELS_AT_ZOOM_0 = 256.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnTransformListener> transformListeners = new CopyOnWriteArrayList<>();
    private final List<MapObject> mapObjects = new ArrayList<>();
    private final PositionIndicator positionIndicator = new PositionIndicator();

    private volatile GeoCoordinate center = new GeoCoordinate(0.0, 0.0);
    private volatile double zoomLevel = 10.0;

    public Map() {
    }

    /** Moves the centre and reports the end of the move to the transform listeners (posted). */
    public void setCenter(GeoCoordinate center, Animation animation) {
        this.center = center;
        postTransform();
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public boolean setUseSystemLanguage() {
        return true;
    }

    public boolean addMapObject(MapObject mapObject) {
        synchronized (mapObjects) {
            if (mapObject == null || mapObjects.contains(mapObject)) return false;
            return mapObjects.add(mapObject);
        }
    }

    public boolean removeMapObject(MapObject mapObject) {
        synchronized (mapObjects) {
            return mapObjects.remove(mapObject);
        }
    }

    public boolean removeMapObjects(List<? extends MapObject> objects) {
        synchronized (mapObjects) {
            return mapObjects.removeAll(objects);
        }
    }

    /** The objects on the map (markers, polylines), in the order they were added. */
    public List<MapObject> getMapObjects() {
        synchronized (mapObjects) {
            return Collections.unmodifiableList(new ArrayList<>(mapObjects));
        }
    }

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null && !transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    /**
     * Centres on the box and picks the largest zoom level at which it fits in width x height pixels,
     * then reports the move to the transform listeners (posted).
     */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        GeoCoordinate topLeft = box.getTopLeft();
        GeoCoordinate bottomRight = box.getBottomRight();
        GeoCoordinate boxCenter = box.getCenter();
        double lonSpan = Math.abs(bottomRight.getLongitude() - topLeft.getLongitude());
        double latSpan = Math.abs(topLeft.getLatitude() - bottomRight.getLatitude())
                / Math.max(0.01, Math.cos(Math.toRadians(boxCenter.getLatitude())));
        double span = Math.max(lonSpan, latSpan);
        int pixels = Math.max(1, Math.min(width, height));
        if (span > 0) {
            setZoomLevel(Math.log(pixels * 360.0 / (WORLD_PIXELS_AT_ZOOM_0 * span)) / Math.log(2));
        }
        this.center = boxCenter;
        postTransform();
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }

    // --- used by MapFragment's touch handling ---

    /** Moves the centre as a finger drag of (dx, dy) pixels over the map would. */
    void panByPixels(float dx, float dy) {
        double degreesPerPixel = 360.0 / (WORLD_PIXELS_AT_ZOOM_0 * Math.pow(2, zoomLevel));
        GeoCoordinate c = center;
        double lat = c.getLatitude() + dy * degreesPerPixel * Math.cos(Math.toRadians(c.getLatitude()));
        double lon = c.getLongitude() - dx * degreesPerPixel;
        lat = Math.max(-85.0, Math.min(85.0, lat));
        while (lon > 180.0) lon -= 360.0;
        while (lon < -180.0) lon += 360.0;
        center = new GeoCoordinate(lat, lon);
    }

    void dispatchTransformStart() {
        for (OnTransformListener listener : transformListeners) {
            listener.onMapTransformStart();
        }
    }

    void dispatchTransformEnd() {
        MapState state = new MapState(center, zoomLevel);
        for (OnTransformListener listener : transformListeners) {
            listener.onMapTransformEnd(state);
        }
    }

    private void postTransform() {
        final List<OnTransformListener> listeners = new ArrayList<>(transformListeners);
        final MapState state = new MapState(center, zoomLevel);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnTransformListener listener : listeners) {
                    listener.onMapTransformStart();
                }
                for (OnTransformListener listener : listeners) {
                    listener.onMapTransformEnd(state);
                }
            }
        });
    }
}
