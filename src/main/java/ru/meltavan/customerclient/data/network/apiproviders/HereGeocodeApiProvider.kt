/*
 * Builds a Retrofit client for the HERE geocoder with Gson conversion and RxJava2 call adapters.
 * It exposes two geocode overloads: one reverse-geocodes a position, the other looks up a location
 * id.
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
 * Провайдер API для https://geocoder.api.here.com/
 */
class HereGeocodeApiProvider {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(HERE_GEOCODE_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * A getter, so each access calls create and returns a new proxy over the same Retrofit.
     */
    val hereGeocoderApi: HereGeocoderApi get() = retrofit.create(HereGeocoderApi::class.java)

    interface HereGeocoderApi {

        @GET("6.2/reversegeocode.json")
        fun geocode(@Query("app_id") appId: String,
                    @Query("app_code") appCode: String,
                    @Query("maxresults") maxresults: Int,
                    @Query("pos") position: String): Observable<HereGeocodeResponce>

        @GET("6.2/geocode.json")
        fun geocode(@Query("app_id") appId: String,
                    @Query("app_code") appCode: String,
                    @Query("locationid") locationId: String,
                    @Query("maxresults") maxresults: Int): Observable<HereGeocodeResponce>

    }

}
