/*
 * Interpolates between two LatLng points so Android animators can move along a straight segment.
 */
package ru.meltavan.customerclient.presentation.utils

import android.animation.TypeEvaluator

import com.google.android.gms.maps.model.LatLng

class RouteEvaluator : TypeEvaluator<LatLng>{
    @Override
    override fun evaluate(t:Float, startPoint: LatLng, endPoint:LatLng):LatLng {
        // Latitude and longitude move independently. For example, t=0.5 from (10,20) to (20,40)
        // gives (15,30).
        val latitude = startPoint.latitude + ((endPoint.latitude - startPoint.latitude) * t)
        val longitude = startPoint.longitude + ((endPoint.longitude - startPoint.longitude) * t)

        return LatLng(latitude, longitude);
    }
}
