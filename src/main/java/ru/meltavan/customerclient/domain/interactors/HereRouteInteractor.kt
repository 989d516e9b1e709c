package ru.meltavan.customerclient.domain.interactors

import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.HereRouteApiProvider
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.systemextensions.linq.QueryList

/**
 * class to calculate route
 */
class HereRouteInteractor
/**
 * creates interactor for route computation

 * @property hereRouteApi - api interface to calculate route
 * *
 * @property appId        - here app id
 * *
 * @property addCode      - here app code
 */
internal constructor(private val hereRouteApi: HereRouteApiProvider.HereRouteApi, private val appId: String, private val addCode: String) {

    /**
     * Calculates path through given set of points.
     * Call [Observable.observeOn] to determine where you want to consume data
     *
     * @param points  - waipoints

     * @return list of latlng to draw route
     */

    fun buildRoute(points: QueryList<_Point>): Single<List<LatLng>> {
        // Waypoint order is carried by the index in each key ("waypoint0", "waypoint1", ...), not
        // by map order. An empty list gives an empty map.
        val waypoints = HashMap<String, String>()
        for (i in 0..points.size - 1)
            // Spaces are stripped so the value after "geo!" contains no blanks.
            waypoints.put("waypoint" + i, "geo!" + points.get(i).latLong.toString().replace(" ", ""))
        return createRoute(waypoints)
    }

    fun buildRoute(origin: LatLng, destination: LatLng) : Single<List<LatLng>> {
        val waypoints = HashMap<String, String>()
        // The origin is always waypoint0 and the destination waypoint1, e.g. "geo!55.75,37.61".
        waypoints.put("waypoint" + 0, "geo!" + origin.latitude + "," + origin.longitude)
        waypoints.put("waypoint" + 1, "geo!" + destination.latitude + "," + destination.longitude)
        return createRoute(waypoints)
    }

    private fun createRoute(waypoints : MutableMap<String, String>): Single<List<LatLng>> {
        // Only the first returned route's shape is turned into points. The routing mode string is
        // passed through unchanged.
        return hereRouteApi.calculateRoute(appId, addCode, waypoints, "display", "fastest;car;traffic:disabled;motorway:-2")
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map{ t -> t.response.route[0].shape }
                .flatMap{ posList -> Observable.fromIterable(posList) }
                .map{ posStr -> stringLocationToLatLng(posStr) }
                .toList()
    }

    // Reads "lat,long[,...]" and ignores extra parts, so "55.7,37.6,120" gives (55.7, 37.6). Fewer
    // than two parts yields (0, 0). A non-numeric part throws NumberFormatException, which fails
    // the Single.
    private fun stringLocationToLatLng(location: String): LatLng {
        val latLong = location.split(",")
        return if (latLong.size > 1) LatLng(java.lang.Double.parseDouble(latLong[0]), java.lang.Double.parseDouble(latLong[1]))
        else LatLng(0.0, 0.0)
    }
}
