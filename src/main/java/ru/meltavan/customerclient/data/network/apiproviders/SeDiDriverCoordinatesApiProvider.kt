/*
 * Builds a Retrofit client that asks the taxi API for car positions around a point and parses the
 * answer with Gson into DriverCoordinatesResponce.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import ru.meltavan.customerclient.domain.models.sedi.DriverCoordinatesResponce

class SeDiDriverCoordinatesApiProvider {
    private val retrofit = Retrofit.Builder()
        .baseUrl(local("https://taxi-api.example/handlers/api/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Each read creates a new proxy.
     */
    val sediDriverCoordinatesApi: SeDiDriverCoordinatesApi
        get() = retrofit.create<SeDiDriverCoordinatesApi>(SeDiDriverCoordinatesApi::class.java)

    /**
     * lat and lon are written in Kotlin's Double text form, so 55.75 goes out as lat=55.75. The
     * returned Observable emits one parsed response per subscription and then completes.
     */
    interface SeDiDriverCoordinatesApi {

        /**
         * Список позиций машин в заданном радиусе от точки
         */
        @GET("api.ashx?q=get_drivercoordinates")
        fun getDriversCoordinates(@QueryMap au: Map<String, String>
                                  , @Query("lat") lat: Double//Широта
                                  , @Query("lon") lon: Double//Долгота
                                  , @Query("radius") radius: Int //Радиус поиска
        ): Observable<DriverCoordinatesResponce>

    }
}
