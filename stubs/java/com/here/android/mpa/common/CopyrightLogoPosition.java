// Stand-in for com.here.android.mpa.common.CopyrightLogoPosition of the HERE Android SDK 3.x
// (outside SDK, not served): only the value the app uses. The stand-in map draws no logo.
package com.here.android.mpa.common;

public enum CopyrightLogoPosition {
    TOP_LEFT
}
