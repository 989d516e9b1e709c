/*
 * Finishes map screen setup once the map engine reports that initialization is done. It sets up
 * the fragment's map, builds the activity's controller around that map and passes every camera
 * move on to the presenter. It then tells the presenter the activity is created, and either starts
 * a user location search or zooms to the given location. Last, it hands the activity's current
 * intent to the activity.
 */
package ru.meltavan.customerclient.activities.main

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.here.android.mpa.common.CopyrightLogoPosition
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapFragment

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.mapview.HereMapController
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * Finishes map setup once the engine reports completion.
 */
internal class MapEngineInitListener(private val activity: MainMapActivity,
                                     private val mapFragment: MapFragment,
                                     private val currentLocation: LatLong) : OnEngineInitListener {
    override fun onEngineInitializationCompleted(error: OnEngineInitListener.Error) {
        val map = mapFragment.map
        mapFragment.setCopyrightLogoPosition(CopyrightLogoPosition.TOP_LEFT)
        // Starts centered on the passed location at altitude 0 with no animation, at zoom 13.
        map.setCenter(GeoCoordinate(this.currentLocation.latitude, this.currentLocation.longitude, 0.0), Map.Animation.NONE)
        map.setZoomLevel(13.0)
        map.setUseSystemLanguage()
        // Stored on the activity so that the activity and later steps here reach the map through
        // it. Colors and marker drawables are looked up from the activity's resources.
        activity.controller = HereMapController(map,
                ContextCompat.getColor(activity, R.color.accentColor),
                ContextCompat.getColor(activity, R.color.lightAccentColor),
                intArrayOf(R.drawable.ic_marker_start, R.drawable.ic_marker_others),
                activity.resources, arrayOf(R.drawable.ic_free_driver_front, R.drawable.ic_free_driver_back),
                activity.deviceWidth)
        activity.controller?.enableMyLocation()
        // On each camera move, the new center's latitude and longitude go to the presenter.
        activity.controller?.setCameraMovementListener { lat: Double, lon: Double ->
            activity.presenter.onMarkerMoved(lat, lon)
        }
        activity.presenter.onActivityCreated()
        // The search runs only when the stored GO_TO_USER_LOCATION flag is true and
        // checkLocationEnabled returns true. Otherwise the camera zooms to the passed location at
        // level 13, the same level set above.
        if (Prefs.getBool("GO_TO_USER_LOCATION") && activity.checkLocationEnabled()) {
            activity.startSearchUserLocation()
        } else {
            activity.controller?.zoomTo(LatLng(currentLocation.latitude, currentLocation.longitude), 13.0)
        }
        activity.onFromSravniServiceIntent(activity.intent)
    }

}
