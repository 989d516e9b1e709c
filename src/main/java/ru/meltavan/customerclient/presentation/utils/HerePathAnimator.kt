package ru.meltavan.customerclient.presentation.utils

import android.animation.ValueAnimator

import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolyline
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapPolyline

/**
 * Draws a route on a HERE map with an animation: the whole path first appears in the light
 * colour, then the accent-coloured path grows over it from the first point to the last. The lines
 * are kept here until clearAll() removes them from the map they were drawn on.
 */
object HerePathAnimator {

    private const val DURATION_MS = 1500L

    private var map: Map? = null
    private val polylines = ArrayList<MapPolyline>()
    private var animator: ValueAnimator? = null

    /**
     * Replaces any route drawn before. width is the line width in pixels.
     */
    fun animateRoute(map: Map, path: List<GeoCoordinate>, accentColor: Int, lightColor: Int, width: Int) {
        clearAll()
        this.map = map

        val background = MapPolyline(GeoPolyline(path)).setLineWidth(width).setLineColor(lightColor)
        map.addMapObject(background)
        polylines.add(background)

        // Each step swaps the accent line for one that reaches one point further.
        var accent: MapPolyline? = null
        animator = ValueAnimator.ofInt(2, path.size).setDuration(DURATION_MS).apply {
            addUpdateListener { animation ->
                accent?.let {
                    map.removeMapObject(it)
                    polylines.remove(it)
                }
                val line = MapPolyline(GeoPolyline(path.subList(0, animation.animatedValue as Int)))
                        .setLineWidth(width)
                        .setLineColor(accentColor)
                map.addMapObject(line)
                polylines.add(line)
                accent = line
            }
            start()
        }
    }

    /**
     * Stops a running animation and removes every line drawn by animateRoute.
     */
    fun clearAll() {
        animator?.cancel()
        animator = null
        map?.let { map -> polylines.forEach { map.removeMapObject(it) } }
        polylines.clear()
        map = null
    }
}
