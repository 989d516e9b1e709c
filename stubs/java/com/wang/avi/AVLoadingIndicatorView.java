// Stand-in for com.wang.avi.AVLoadingIndicatorView (an outside loading-animation view library; no
// artifact with this package is served by Maven Central). The app only places it in a layout and
// hides it, so it is a plain View with the inflation constructors; it draws nothing and takes no
// custom XML attributes.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
