/*
 * Builds one Retrofit client for the HERE autocomplete service and hands out a typed interface for
 * it. Each call returns an RxJava Observable of the suggestions, which Gson parses.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.HereAutocompleteResponse

/**
 * Провайдер API для http://autocomplete.geocoder.api.here.com/
 */
class HereAutocompleteApiProvider {

    /**
     * Built once for each provider instance, so every interface it hands out shares this base URL,
     * Gson converter and RxJava 2 call adapter.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(HERE_AUTCOMPLETE_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * This is a getter, not a stored field, so each read calls retrofit.create and makes a new
     * proxy.
     */
    val hereAutocompleteApi: HereAutocompleteApi get() = retrofit.create(HereAutocompleteApi::class.java)

    /**
     * Retrofit adds each parameter as a query item to the relative path.
     */
    interface HereAutocompleteApi {

        // prox is "lat,lon,radius", the area the suggestions are biased to.
        @GET("6.2/suggest.json")
        fun autocomplete(@Query("app_id") appId: String,
                         @Query("app_code") appCode: String,
                         @Query("query") query: String,
                         @Query("country") country: String,
                         @Query("prox") prox: String,
                         @Query("maxresults") maxresults: Int): Observable<HereAutocompleteResponse>
    }

}
