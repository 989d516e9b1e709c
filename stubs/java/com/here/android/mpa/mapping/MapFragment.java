// Stand-in for com.here.android.mpa.mapping.MapFragment of the HERE Android SDK 3.x (outside SDK, not
// served). A platform android.app.Fragment, as the real one is, so layouts can hold it with
// <fragment android:name="com.here.android.mpa.mapping.MapFragment">. It draws no map: its view is a
// plain solid-colour placeholder. Dragging a finger on it pans the map (the centre moves the way the
// map under the finger would), calling onMapTransformStart() on touch-down and
// onMapTransformEnd(MapState) on release, so the app's "pick an address by moving the map" runs.
// init(listener) creates the Map and reports Error.NONE, posted on the main looper; with initResult set
// to an error it reports that and leaves the map null, as a failed engine start does.
// Tests can also move the map with getMap().setCenter(..) (see Map).
package com.here.android.mpa.mapping;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.OnEngineInitListener;

public class MapFragment extends Fragment {
    private static final int PLACEHOLDER_COLOR = 0xFFE8E4DA;

    /** What init(..) reports; a test sets an error to have the engine fail to start. */
    public static OnEngineInitListener.Error initResult = OnEngineInitListener.Error.NONE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PlaceholderView(inflater.getContext());
    }

    /** Creates the map (once) and reports Error.NONE to the listener on the main looper, or else initResult. */
    public void init(final OnEngineInitListener listener) {
        final OnEngineInitListener.Error result = initResult;
        if (map == null && result == OnEngineInitListener.Error.NONE) {
            map = new Map();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEngineInitializationCompleted(result);
                }
            }
        });
    }

    /** The map, or null before init(..). */
    public Map getMap() {
        return map;
    }

    public void setCopyrightLogoPosition(CopyrightLogoPosition position) {
        // No logo is drawn.
    }

    public void setCopyrightMargin(int margin) {
        // No logo is drawn.
    }

    /** Solid-colour view that turns finger drags into map pans. */
    private final class PlaceholderView extends View {
        private float lastX;
        private float lastY;
        private boolean panning;

        PlaceholderView(Context context) {
            super(context);
            setBackgroundColor(PLACEHOLDER_COLOR);
            setClickable(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Map m = map;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    if (m != null) {
                        panning = true;
                        m.dispatchTransformStart();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (m != null && panning) {
                        m.panByPixels(event.getX() - lastX, event.getY() - lastY);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (m != null && panning) {
                        m.panByPixels(event.getX() - lastX, event.getY() - lastY);
                        panning = false;
                        m.dispatchTransformEnd();
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
