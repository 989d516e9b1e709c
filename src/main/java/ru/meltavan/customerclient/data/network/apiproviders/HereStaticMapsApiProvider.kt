/*
 * Builds a Retrofit client for HERE image maps and exposes one call that fetches a rendered route
 * image. The image comes back as a raw ResponseBody, so the Gson converter is not involved in
 * reading it.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Here Static Maps Api
 */
class HereStaticMapsApiProvider {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(HERE_IMAGE_MAPS_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * A new proxy is created on every access.
     */
    val hereStaticMapsApi: HereStaticMapsApi get() = retrofit.create(HereStaticMapsApi::class.java)

    interface HereStaticMapsApi {

        // Both maps are flattened into the same query string next to the fixed parameters, so a
        // key present in both is sent twice.
        @GET("mia/1.6/routing")
        fun getRouteImage(@Query("app_id") appId: String,
                          @Query("app_code") appCode: String,
                          @QueryMap waypoints: Map<String, String>,
                          @QueryMap points: Map<String, String>,
                          @Query("lc") lineColor: String,
                          @Query("lw") lineWidth: Int,
                          @Query("w") width: Int,
                          @Query("h") height: Int,
                          @Query("t") theme: Int,
                          @Query("ml") lang: String): Observable<ResponseBody>
    }

}
