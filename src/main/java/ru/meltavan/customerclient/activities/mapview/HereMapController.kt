/*
 * Adapts a HERE SDK map to the app's MapController interface, turning each incoming LatLng into a
 * GeoCoordinate before it touches the map. The class keeps its own references to everything it
 * adds (numbered point markers, a set of driver markers, one rotating driver marker and one
 * polyline) so later calls can remove or replace exactly those objects. Point markers are
 * addressed by their position in a list, and animated moves are stepped on a Handler bound to the
 * calling thread's Looper.
 */
package ru.meltavan.customerclient.activities.mapview

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.SystemClock
import android.view.animation.DecelerateInterpolator

import com.google.android.gms.maps.model.LatLng
import com.here.android.mpa.common.GeoBoundingBox
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolyline
import com.here.android.mpa.common.Image
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapPolyline
import com.here.android.mpa.mapping.MapState

import java.io.IOException

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.presentation.controllers.MapController
import ru.meltavan.customerclient.presentation.utils.HerePathAnimator
import ru.meltavan.customerclient.presentation.utils.geotools.LatLngInterpolator

class HereMapController(
    val hereMap: Map,
    val accentColor: Int,
    val lightColor: Int,
    private val markerIcons: IntArray,
    private val res: Resources,
    val driverIcons: Array<Int>,
    val deviceWidth: Int,
    private val interpolator: LatLngInterpolator = LatLngInterpolator.Linear()
) : MapController {
    /**
     * Position in this list is the index callers pass to addPointOnMap and removePointFromMap.
     */
    private val markers = ArrayList<MapMarker>()

    /**
     * Replaced as a whole by each showDriversOnMap call.
     */
    private val driversCollection = ArrayList<MapMarker>()
    /**
     * Only one rotating icon is kept on the map, because addRotatingIcon removes the previous one
     * first.
     */
    private var driver: MapMarker? = null
    /**
     * The last line added by addPolyline, which is also the one clearPolyline removes.
     */
    private var polyline : MapPolyline? = null

    override fun clear() {
        // Removes only the point markers, leaving the drivers, the rotating icon and the polyline
        // on the map.
        hereMap.removeMapObjects(ArrayList<com.here.android.mpa.mapping.MapObject>(markers))
        markers.clear()
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        //do nothing here
    }

    @Throws(IOException::class)
    override fun showDriversOnMap(drivers: List<LatLng>) {
        // Clearing first keeps repeated calls from stacking old driver markers.
        clearDrivers()

        drivers.forEachIndexed { index, driver ->
            val image = Image().apply { setImageResource(if (index % 2 == 0) driverIcons[0] else driverIcons[1]) }
            val marker = MapMarker(GeoCoordinate(driver.latitude, driver.longitude), image)
            hereMap.addMapObject(marker)
            driversCollection.add(marker)
        }
    }

    override fun clearDrivers() {
        if (driversCollection.size > 0) {
            hereMap.removeMapObjects(ArrayList<com.here.android.mpa.mapping.MapObject>(driversCollection))
        }
        driversCollection.clear()
    }

    override fun drawRouteAnimated(path: List<LatLng>) {
        HerePathAnimator.animateRoute(
                hereMap,
                path.map { GeoCoordinate(it.latitude, it.longitude) },
                accentColor,
                lightColor,
                7
        )
    }

    override fun addRotatingIcon(location: LatLng, rotation: Float) {
        driver?.let { hereMap.removeMapObject(it) }
        // The bitmap is decoded again on each call and rotated by the given angle before being
        // wrapped in an Image.
        val bitmap = BitmapFactory.decodeResource(res, R.drawable.point_driver)
        val matrix = Matrix()
        matrix.postRotate(rotation)
        val newImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        val image = Image()
        image.setBitmap(newImage)
        // With no rotation createBitmap hands back the source itself, which the image now uses.
        if (newImage !== bitmap) bitmap.recycle()
        val marker = MapMarker(GeoCoordinate(location.latitude, location.longitude), image)
        driver = marker
        // A z index of 10 draws the marker above the polyline, which sits at 0.
        hereMap.addMapObject(marker.setZIndex(10))
    }

    override fun addPointOnMap(location: LatLng, title: String, index: Int, isAnimated: Boolean) {
        var index = index
        // An index of -1 means append, so the marker goes to the current end of the list.
        if (index == -1) {
            index = markers.size
        }
        val image = Image()
        // Only index 0 takes markerIcons[0]; every other index takes markerIcons[1].
        image.setImageResource(markerIcons[if (index == 0) index else 1])
        val marker = MapMarker(GeoCoordinate(location.latitude, location.longitude), image)
        // Any index at or past the end appends, so with one marker an index of 3 lands at position
        // 1.
        if (markers.size <= index) {
            markers.add(marker)
            hereMap.addMapObject(marker.setZIndex(10))
        } else {
            // When animated, the existing marker is moved and keeps its icon, and the newly built
            // marker is never used.
            if (isAnimated) {
                animateMarkerToGB(markers[index], location, interpolator)
            } else {
                hereMap.removeMapObject(markers[index])
                markers.removeAt(index)
                // The replacement takes the same index, so later calls by index reach it.
                hereMap.addMapObject(marker.setZIndex(10))
                markers.add(index, marker)
            }
        }
    }

    override fun removePointFromMap(index: Int) {
        // An index equal to the list size has nothing to remove.
        if (index == markers.size) {
            return
        }
        hereMap.removeMapObject(markers[index])
        markers.removeAt(index)
    }

    override fun setCameraMovementListener(listener: (latitude: Double, longitude: Double) -> Unit) {
        // Each call adds one more listener, and each listener reports the map centre once a
        // transform ends.
        hereMap.addTransformListener(object : Map.OnTransformListener {
            override fun onMapTransformStart() {
            }

            override fun onMapTransformEnd(mapState: MapState) {
                listener.invoke(hereMap.center.latitude, hereMap.center.longitude)
            }
        })
    }

    override fun clearPolyline() {
        polyline?.let { hereMap.removeMapObject(it) }
    }

    override fun zoomToRouteBounds(latLngBounds: List<LatLng>) {
        // At least two points are needed to seed the four edges.
        if (latLngBounds.size < 2) return
        // Edges are seeded from the first two points and then widened by every point. For example,
        // (55, 37), (56, 38) and (54, 36.5) give top 56, bottom 54, left 36.5 and right 38.
        var left = latLngBounds[0].longitude
        var top = latLngBounds[0].latitude
        var right = latLngBounds[1].longitude
        var bottom = latLngBounds[1].latitude

        latLngBounds.forEach { point ->
            left = if (left > point.longitude) point.longitude else left
            top = if (top < point.latitude) point.latitude else top
            right = if (right < point.longitude) point.longitude else right
            bottom = if (bottom > point.latitude) point.latitude else bottom
        }
        // The box runs from its top-left corner to its bottom-right corner.
        val box = GeoBoundingBox(
                GeoCoordinate(top, left),
                GeoCoordinate(bottom, right)
        )
        // deviceWidth is passed as both width and height, so the route is fitted into a square
        // area.
        hereMap.zoomTo(
                box,
                deviceWidth,
                deviceWidth,
                Map.Animation.LINEAR,
                -1f
        )
    }

    override fun zoomTo(location: LatLng, zoomLever: Double) {
        // The zoom level changes at once, while the move to the new centre is animated.
        hereMap.setZoomLevel(zoomLever)
        hereMap.setCenter(GeoCoordinate(location.latitude, location.longitude), Map.Animation.LINEAR)
    }

    override fun enableMyLocation() {
        hereMap.positionIndicator.setZIndex(0)
        hereMap.positionIndicator.setVisible(true)
    }

    override fun addPolyline(latLngs: List<LatLng>) {
        // Only one polyline is shown at a time.
        polyline?.let { hereMap.removeMapObject(it) }
        val line = MapPolyline(GeoPolyline(latLngs.map { GeoCoordinate(it.latitude, it.longitude) }))
                .setLineWidth(10)
                .setLineColor(accentColor)
        polyline = line
        hereMap.addMapObject(line.setZIndex(0))
    }

    private fun animateMarkerToGB(marker: MapMarker, finalPosition: LatLng,
                                  latLngInterpolator: LatLngInterpolator) {
        // The start is read once, so every frame interpolates from the same origin towards
        // finalPosition.
        val startPosition = marker.coordinate

        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = DecelerateInterpolator()
        val durationInMs = 500.0f
        // Moves the marker step by step, re-posting itself roughly every frame until the duration has passed
        handler.post(object : Runnable {
            var elapsed: Long = 0
            var t: Float = 0.toFloat()
            var v: Float = 0.toFloat()

            override fun run() {
                elapsed = SystemClock.uptimeMillis() - start
                // t is capped at 1, and the decelerate curve eases it. At 250 ms, t is 0.5 and v
                // is 0.75.
                t = minOf(1f, elapsed / durationInMs)
                v = interpolator.getInterpolation(t)

                val position = latLngInterpolator.interpolate(v, LatLng(startPosition.latitude, startPosition.longitude), finalPosition)
                marker.setCoordinate(GeoCoordinate(position.latitude, position.longitude))

                // Reposting stops once the full 500 ms has passed.
                if (t < 1) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }
}
