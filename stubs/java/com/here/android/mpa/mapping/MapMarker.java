// Stand-in for com.here.android.mpa.mapping.MapMarker of the HERE Android SDK 3.x (outside SDK, not
// served): a point on the map with an icon. Nothing is drawn; the coordinate is kept so the app's
// animations and tests can read it.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private final Image icon;

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
