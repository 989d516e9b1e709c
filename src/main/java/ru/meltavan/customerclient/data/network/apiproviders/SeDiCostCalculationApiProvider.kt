/*
 * Sends trip cost requests to the taxi API and reads every answer as an untyped Gson JsonObject.
 * calculate submits the customer, route, time and payment type. getCostCalculationResult asks for
 * a result by the costCalculationID it is given.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Api для расчёта стоимости поездки
 */
class SeDiCostCalculationApiProvider {

    val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->  //Передаём запрос без изменений
                chain.proceed(chain.request())
            })
            .build()


    /**
     * Only Gson is registered here, so every response body must be JSON that fits JsonObject. A
     * plain-text answer ends the Single with a parse error.
     */
    private val retrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example/handlers/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

    val sediCostCalculationApi: SeDiCostCalculationApi
        get() = retrofit.create(SeDiCostCalculationApi::class.java)

    interface SeDiCostCalculationApi {

        @GET("api.ashx?q=get_costcalculationresult")
        fun getCostCalculationResult(@QueryMap args: Map<String, String>
                                     , @Query("costCalculationID") sessionId: String): Single<JsonObject>

        // The three maps and the fixed parameters are all appended to one query string in
        // declaration order. A key present in two maps is sent twice, not replaced. For example,
        // cashless goes out as cashless=true.
        @GET("api.ashx?q=calccost")
        fun calculate(@QueryMap customer: Map<String, String>
                      , @QueryMap route: Map<String, String>
                      , @Query("date") date: String
                      , @Query("cashless") cashless: Boolean //Тип оплаты
                      , @QueryMap additional: Map<String, String>
        ): Single<JsonObject>

    }
}
