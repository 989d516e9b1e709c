/*
 * Builds one Retrofit client for the HERE reverse-geocoding service, which turns a position into
 * addresses. Gson parses the answer, and an RxJava Observable delivers it.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import ru.meltavan.customerclient.data.network.models.heremodels.geocode.HereGeocodeResponce

/**
 * Провайдер API для https://reverse.geocoder.api.here.com/
 */
class HereReverseGeocodeApiProvider {

    /**
     * Retrofit resolves the relative path against this base URL and rejects a base URL that does
     * not end in a slash.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(HERE_REVERSE_GEOCODE_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each read makes a new proxy through retrofit.create rather than returning a cached one.
     */
    val hereReverseGeocoderApi: HereReverseGeocoderApi get() = retrofit.create(HereReverseGeocoderApi::class.java)

    /**
     * Every argument is sent as a query item, and mode and prox are passed through as written.
     */
    interface HereReverseGeocoderApi {

        // prox is "lat,lon,radius".
        @GET("6.2/reversegeocode.json")
        fun geocode(@Query("app_id") appId: String,
                    @Query("app_code") appCode: String,
                    @Query("maxresults") maxresults: Int,
                    @Query("mode") mode: String,
                    @Query("prox") prox: String): Observable<HereGeocodeResponce>
    }

}
