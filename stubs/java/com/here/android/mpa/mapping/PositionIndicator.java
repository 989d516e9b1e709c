// Stand-in for com.here.android.mpa.mapping.PositionIndicator of the HERE Android SDK 3.x (outside
// SDK, not served): the "you are here" dot. The app only shows it and sets its z-index; nothing is
// drawn.
package com.here.android.mpa.mapping;

public class PositionIndicator {
    private boolean visible;
    private int zIndex;

    PositionIndicator() {
    }

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public PositionIndicator setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
