/*
 * Drives phone registration against the taxi API: getSmsKey asks for an activation key by SMS, and
 * getActivationKey sends that key back, both without an auth map. Every response that passes
 * through the private OkHttp client has its Set-Cookie headers copied into cookiesInterceptor.
 * After a call completes, the caller can read that call's cookies from this field until the next
 * call overwrites them.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

class SeDiRegistrationApiProvider {

    //region Интерсепторы
    /**
     * Запоминает заголовки Set-Cookie последнего ответа
     */
    class CookieInterceptor : Interceptor {
        /**
         * Null until the first response. After that, it holds the last response's Set-Cookie
         * values, or an empty list when that response set none.
         */
        var cookies: List<String>? = null
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // Assigned on every response, so a later call replaces the earlier cookies even when
            // it sets none.
            cookies = response.headers().values("Set-Cookie")
            return response
        }
    }
    //endregion

    val cookiesInterceptor = CookieInterceptor()

    private val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(cookiesInterceptor)
            .build()

    private val retrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example/handlers/api/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

    val sediRegistrationApi: SeDiRegistrationApi
        get() = retrofit.create<SeDiRegistrationApi>(SeDiRegistrationApi::class.java)

    /**
     * Kotlin fills in the lang and dateformat defaults before the proxy is called, so Retrofit
     * always sends them: lang=RU and dateformat=iso unless the caller overrides them.
     */
    interface SeDiRegistrationApi {
        //region Регистрация
        @GET("api.ashx?q=get_activation_key")
        fun getSmsKey(
                @Query("phone") phone: String
                , @Query("apiKey") apiKey: String
                , @Query("lang") lang: String = "RU" //Необязательный
                , @Query("useragent") userAgent: String
                , @Query("dateformat") dateformat: String = "iso"
        ): Single<OrderOperationInfo>


        @GET("api.ashx?q=activation_key")
        fun getActivationKey(
                @Query("actKey") key: String //Ключ активации, полученный по sms
                , @Query("Name") name: String
                , @Query("usertype") userType: String
                , @Query("apiKey") apiKey: String
                , @Query("lang") lang: String = "RU" //Необязательный
                , @Query("useragent") userAgent: String
                , @Query("dateformat") dateformat: String = "iso"
        ): Observable<String>

        //endregion
    }

}
