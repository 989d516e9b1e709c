/*
 * Produces a route preview image for an order and returns the path of its file. The image is
 * cached in filesDir under the order id, so an existing file is returned at once. Otherwise the
 * route points become waypoint and marker parameters for the static maps API, and saveImage writes
 * the response body to that file and emits its path. A route with fewer than two points yields an
 * empty string and sends no request.
 */
package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Observable
import okhttp3.ResponseBody
import ru.meltavan.customerclient.data.network.apiproviders.HereStaticMapsApiProvider
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class StaticMapsApiInteractor(
    private val staticMapsApi: HereStaticMapsApiProvider.HereStaticMapsApi,
    private val hereAppId: String,
    private val hereAppCode: String,
    private val filesDir: File,
    private val firstIconColor: String,
    private val secondIconColor: String,
    private val pathColor: String
){

    fun getRouteImage(order: Order): Observable<String>{
        // The cache check and the point handling run when this method is called, not when the
        // result is subscribed.
        val fileName = order.id.toString()
        val routePathImage = File(filesDir, fileName)
        // if file already loaded, return path to it
        if (routePathImage.exists()) return Observable.just(routePathImage.path)
        var points = order.route.points

        // The leading point with id -1 is removed from the order's own route list, so the change
        // is also visible wherever that order is used.
        if(points.isNotEmpty() && points[0].id == -1){
            points.removeAt(0)
        }

        if(points.size < 2) return Observable.just("")

        var waypoints = mutableMapOf<String, String>()
        var poi = mutableMapOf<String, String>()
        var iconColor = ""
        // With three points this builds waypoint0 to waypoint2 and poix0 to poix2 from lat,long
        // pairs. Only poix0 uses firstIconColor; the rest use secondIconColor.
        for((i,point) in points.withIndex()){
            iconColor = if (i < 1) firstIconColor else secondIconColor
            waypoints.put("waypoint$i", "${point.latLong.latitude},${point.latLong.longitude}")
            poi.put("poix$i", "${point.latLong.latitude},${point.latLong.longitude};${iconColor};${iconColor}")
        }

        return staticMapsApi.getRouteImage(
            hereAppId,
            hereAppCode,
            waypoints,
            poi,
            pathColor,
            2,
            640,
            360,
            12,
            "rus"
        ).flatMap { t -> saveImage(t, fileName) }
    }

    private fun saveImage(body: ResponseBody, name: String): Observable<String>{

        return Observable.create { subscriber ->
            try {
                // The whole body is read into memory before writing, and the path is emitted once,
                // followed by completion.
                val routePathImage = File(filesDir, name)
                FileOutputStream(routePathImage.path).use { it.write(body.bytes()) } //TODO: possible memory lack
                subscriber.onNext(routePathImage.path)
                subscriber.onComplete()
            }catch (e: IOException){
                // A file left half written would be taken for the cached image next time.
                File(filesDir, name).delete()
                subscriber.onError(e)
            }
        }

    }
}
