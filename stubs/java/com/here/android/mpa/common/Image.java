// Stand-in for com.here.android.mpa.common.Image of the HERE Android SDK 3.x (outside SDK, not
// served): a marker icon. It only remembers the drawable resource or bitmap it was given; nothing is
// drawn.
package com.here.android.mpa.common;

import android.graphics.Bitmap;

public class Image {
    private int resourceId;
    private Bitmap bitmap;

    public Image() {
    }

    public void setImageResource(int resourceId) {
        this.resourceId = resourceId;
        this.bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }
}
