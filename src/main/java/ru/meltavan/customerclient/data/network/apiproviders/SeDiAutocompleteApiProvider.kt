/*
 * Builds a Retrofit client for SeDi address autocomplete and exposes one search call that returns
 * a list parsed by Gson.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

import ru.meltavan.customerclient.domain.models.sedi.AutocompleteResponce

/**
 * Провайдер API для SeDi autocomplete.
 */
class SeDiAutocompleteApiProvider {

    /**
     * local swaps the scheme and host when replacement.url is set and keeps the /handlers/ path.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(SEDI_BASE_URL_AUTOCOMPLETE))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each access creates a new proxy over the shared Retrofit.
     */
    val sediAutocompleteApi: SeDiAutocompleteApi get() = retrofit.create(SeDiAutocompleteApi::class.java)

    interface SeDiAutocompleteApi {

        // A null radius leaves that parameter out of the request; lat, lon, search and types are
        // always sent.
        @GET("autocomplete.ashx?q=addr")
        fun autocomplete(@QueryMap auth: Map<String, String>,
                         @Query("search") search: String,
                         @Query("radius") radius: Int?,
                         @Query("lat") lat: Double,
                         @Query("lon") lon: Double,
                         @Query("types") types: String): Observable<List<AutocompleteResponce>>
    }

}
