/*
 * Builds a Retrofit client for the SeDi core handler and exposes login, profile read and profile
 * write calls. Each call is picked by the q value fixed in its relative url.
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

import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

/**
 * Провайдер API. Авторизация в SeDi.
 */
class SeDiAuthApiProvider {

    /**
     * Scalars is registered first so String results come back as raw text, which AuthManagerImpl
     * rewrites before parsing. Types it cannot handle, such as OrderOperationInfo, fall through to
     * Gson.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(local(SEDI_BASE_URL))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val sediAuthApi: SeDiAuthApi get() = retrofit.create(SeDiAuthApi::class.java)

    interface SeDiAuthApi {

        @GET("api.ashx?q=login")
        fun login(@Query("userkey") userKey: String,
                  @Query("apiKey") apiKey: String,
                  @Query("lang") locale: String): Observable<String>

        @GET("api.ashx?q=get_profile")
        fun getProfile(@QueryMap authMap: Map<String, String>): Observable<String>

        // authMap and profile are merged into one query string.
        @GET("api.ashx?q=set_profile")
        fun setProfile(@QueryMap authMap: Map<String, String>, @QueryMap profile: Map<String, String>):
                Observable<OrderOperationInfo>
    }
}
