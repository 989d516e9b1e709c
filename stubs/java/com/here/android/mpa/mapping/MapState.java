// Stand-in for com.here.android.mpa.mapping.MapState of the HERE Android SDK 3.x (outside SDK, not
// served): what a transform listener receives when the map stops moving (the centre and zoom level
// at that moment).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

public class MapState {
    private final GeoCoordinate center;
    private final double zoomLevel;

    MapState(GeoCoordinate center, double zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }
}
