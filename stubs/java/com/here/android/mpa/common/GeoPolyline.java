// Stand-in for com.here.android.mpa.common.GeoPolyline of the HERE Android SDK 3.x (outside SDK, not
// served). The app only builds one from a list of coordinates; getAllPoints lets tests read it back.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoPolyline {
    private final List<GeoCoordinate> points;

    public GeoPolyline(List<GeoCoordinate> points) {
        this.points = new ArrayList<>(points);
    }

    public List<GeoCoordinate> getAllPoints() {
        return Collections.unmodifiableList(points);
    }
}
