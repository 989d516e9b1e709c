/*
 * Builds a Retrofit client for the Yandex geocoder with two GET calls on the same 1.x/ path, both
 * parsed by Gson into YandexResponce.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import ru.meltavan.customerclient.domain.models.YandexResponce

class YandexApiProvider {


    private val retrofit = Retrofit.Builder()
            .baseUrl(local(YANDEX_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val yandexGeocodeApi: YandexGeocodeApi
        get() = retrofit.create<YandexGeocodeApi>(YandexGeocodeApi::class.java)

    interface YandexGeocodeApi {

        // Retrofit leaves a null language or apiKey out of the query entirely, while geocode, sco
        // and format are always sent.
        @GET("1.x/")
        fun geocode(@Query("geocode") key: String
                    , @Query("sco") sco: String
                    , @Query("format") format: String
                    , @Query("lang") language: String?
                    , @Query("apikey") apiKey: String?): Observable<YandexResponce>

        // Unlike geocode, this call sends no sco or apikey and requires a language.
        @GET("1.x/")
        fun forwardGeocode(@Query("geocode") key: String
                           , @Query("format") format: String
                           , @Query("lang") language: String): Observable<YandexResponce>
    }

}
