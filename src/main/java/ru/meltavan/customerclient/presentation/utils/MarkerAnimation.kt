package ru.meltavan.customerclient.presentation.utils

import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator

import com.google.android.gms.maps.model.LatLng
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.mapping.MapMarker

import ru.meltavan.customerclient.presentation.utils.geotools.LatLngInterpolator

object MarkerAnimation
{

    fun animateMarkerToGB(marker: MapMarker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator)
    {
        // Captured once so every frame interpolates from the original position, not from the
        // marker's current one.
        val startPosition = marker.coordinate
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()
        val durationInMs = 500L
        handler.post(object : Runnable
        {
            var elapsed: Long = 0
            var t:Float = 0.toFloat()
            var v:Float = 0.toFloat()

            override fun run()
            {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start
                // Example: 250 ms elapsed gives t = 0.5, and the accelerate-decelerate curve gives
                // v = 0.5 at that midpoint.
                // Capped at 1, so the last frame lands on the final position.
                t = minOf(1f, elapsed / durationInMs.toFloat())
                v = interpolator.getInterpolation(t)

                val position = latLngInterpolator.interpolate(v, com.google.android.gms.maps.model.LatLng(startPosition.latitude, startPosition.longitude), finalPosition)
                marker.coordinate = GeoCoordinate(
                        position.latitude,
                        position.longitude)
                // Repeat till progress is complete.
                if (t < 1)
                {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }
}
