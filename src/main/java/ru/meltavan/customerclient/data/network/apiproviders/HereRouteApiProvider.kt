/*
 * Builds a Retrofit client for HERE routing and exposes one call that computes a route, decoded by
 * Gson into HereRouteResponce.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

import ru.meltavan.customerclient.data.network.models.heremodels.route.HereRouteResponce

class HereRouteApiProvider {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(HERE_ROUTE_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each access creates a new proxy over the shared Retrofit.
     */
    val hereRouteApi: HereRouteApi get() = retrofit.create(HereRouteApi::class.java)

    interface HereRouteApi {

        // Each waypoints entry becomes its own query parameter, with the key as the name;
        // representation and mode are sent unchanged.
        @GET("routing/7.2/calculateroute.json")
        fun calculateRoute(@Query("app_id") appId: String,
                           @Query("app_code") appCode: String,
                           @QueryMap waypoints: Map<String, String>,
                           @Query("representation") representation: String,
                           @Query("mode") mode: String): Observable<HereRouteResponce>
    }

}
