/*
 * Builds a Retrofit client for Nominatim reverse geocoding. One call turns a latitude and
 * longitude into an address, which Gson parses into NominatimResponce and an RxJava Observable
 * delivers.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

import ru.meltavan.customerclient.domain.models.NominatimResponce

/**
 * Провайдер API для https://nominatim.openstreetmap.org/
 */
class NominatimApiProvider {

    /**
     * The path below is resolved against this base URL, so the base URL must end in a slash or
     * Retrofit rejects it.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(NOMINATIM_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each read makes a new proxy through retrofit.create.
     */
    val nominatimApi: NominatimApi get() = retrofit.create(NominatimApi::class.java)

    interface NominatimApi {

        // Nominatim asks every client to name itself in User-Agent and to give a contact email.
        @GET("reverse?format=json")
        fun geocode(@Header("User-Agent") userAgent: String,
                    @Query("lat") lat: Double,
                    @Query("lon") lon: Double,
                    @Query("addressdetails") addressDetails: Int,
                    @Query("zoom") zoom: Int,
                    @Query("accept-language") locale: String,
                    @Query("email") email: String): Observable<NominatimResponce>
    }

}
