// Stand-in for com.here.android.mpa.mapping.MapPolyline of the HERE Android SDK 3.x (outside SDK, not
// served): a line on the map. Nothing is drawn; the points, width and colour are kept (getGeoPolyline
// lets tests read the points back).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoPolyline;

public class MapPolyline extends MapObject {
    private final GeoPolyline geoPolyline;
    private int lineWidth;
    private int lineColor;

    public MapPolyline(GeoPolyline geoPolyline) {
        this.geoPolyline = geoPolyline;
    }

    public MapPolyline setLineWidth(int width) {
        this.lineWidth = width;
        return this;
    }

    public MapPolyline setLineColor(int color) {
        this.lineColor = color;
        return this;
    }

    public GeoPolyline getGeoPolyline() {
        return geoPolyline;
    }
}
