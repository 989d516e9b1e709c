/*
 * Builds a Retrofit client for the billing endpoints of the taxi API and exposes them as one
 * interface whose GET calls run through RxJava 2. Each call sends the caller's auth map as extra
 * query parameters after the fixed q value in its path.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import ru.meltavan.customerclient.newdatasharing.Payments

class SeDiBillingApiProvider {
    /**
     * Scalars is registered before Gson because Retrofit uses the first converter that accepts a
     * type. String answers therefore stay raw text, and only Payments is passed to Gson.
     */
    private val retrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example/handlers/api/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Every read calls create again and returns a new proxy.
     */
    val sediBillingApi: SeDiBillingApi
        get() = retrofit.create<SeDiBillingApi>(
            SeDiBillingApi::class.java
        )

    interface SeDiBillingApi{
        @GET("api.ashx?q=get_payments")
        fun getBillsHistory(
            @QueryMap auth: Map<String, String>,
            @Query("datefrom") dateFrom: String,
            @Query("dateto") dateTo: String
        ): Observable<Payments>

        @GET("api.ashx?q=bill")
        fun bill(
            @QueryMap au: Map<String, String>,
            @Query("sum") sum: Double,
            @Query("service") srv: String,
            @Query("phone") phone: String
        ): Single<String>

        @GET("api.ashx?q=balance")
        fun getBalance(@QueryMap auth: Map<String, String>): Single<String>

    }

}
