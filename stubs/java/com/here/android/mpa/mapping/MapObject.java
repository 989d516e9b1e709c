// Stand-in for com.here.android.mpa.mapping.MapObject of the HERE Android SDK 3.x (outside SDK, not
// served): the base of what the app adds to the map. Only the z-index the app sets is kept.
package com.here.android.mpa.mapping;

public abstract class MapObject {
    private int zIndex;

    public MapObject setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public int getZIndex() {
        return zIndex;
    }
}
