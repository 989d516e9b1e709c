/*
 * Builds the Retrofit client for the order endpoints of the taxi API, covering listing, creation,
 * cancellation and rating of orders. Methods typed String get the raw body through the scalars
 * converter, while Order lists and OrderOperationInfo are parsed by Gson. In add_order, the four
 * maps are appended in declaration order, and a null comment is dropped from the query.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

class SeDiOrderApiProvider {

    val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->  //Передаём запрос без изменений
                chain.proceed(chain.request())
            })
            .build()

    private val retrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example/handlers/api/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

    /**
     * Each read creates a new proxy.
     */
    val sediOrderApi: SeDiOrderApi
        get() = retrofit.create<SeDiOrderApi>(
            SeDiOrderApi::class.java
        )


    interface SeDiOrderApi {
        // getActiveOrders, getOrder and getOrdersHistory all call get_orders and differ only in
        // the extra query they add: none, orderIds, or from and to.
        @GET("api.ashx?q=get_orders")
        fun getActiveOrders(
        @QueryMap au: Map<String, String>
        ): Single<String>

        // One id such as 42 goes out as orderIds=42, and Gson still expects a JSON array of Order
        // in reply.
        @GET("api.ashx?q=get_orders")
        fun getOrder(
            @QueryMap au: Map<String, String>
            , @Query("orderIds") orderId: Int
        ): Single<List<Order>>

        /**
         * Получение списка заказов за период
         */
        @GET("api.ashx?q=get_orders")
        fun getOrdersHistory(
            @QueryMap au: Map<String, String>
            , @Query("from") dateFrom: String
            , @Query("to") dateTo: String
        ): Observable<String>

        /**
         * Создание нового заказа
         */
        @GET("api.ashx?q=add_order")
        fun addOrder(@QueryMap au: Map<String, String>
                     , @Query("name") name: String//Имя
                     , @Query("phone") phone: String//Телефон
                     , @Query("date") date: String //Время поездки
                     , @Query("cost") cost: Double //Предпологаемая стоимость
                     , @Query("isminimumcost") isMinimumCost: Boolean
                     , @QueryMap routeComplex: Map<String, String> //Пути следования
                     , @Query("tariff") tariff: String //Тариф
                     , @QueryMap detailsOrCostType: Map<String, String>
                     , @Query("cashless") isCashless: Boolean
                     , @QueryMap orderDetails: Map<String, String>
                     , @Query("comment") comment: String? //Комментарий к заказу
                     , @Query("costcalculationid") costCalculationID: Int
        ): Single<OrderOperationInfo>

        // The server order id is sent as an Int here, while setRating takes its order id as a
        // String.
        @GET("api.ashx?q=cancel_order")
        fun cancelOrder(
            @QueryMap au: Map<String, String>
            , @Query("orderid") idOrderSerever: Int
        ): Single<OrderOperationInfo>

        // rating and comment are always sent. An empty comment still appears as comment= in the
        // query.
        @GET("api.ashx?q=set_rating") fun setRating(@QueryMap au: Map<String, String>, @Query("orderid") orderId: String, @Query("rating") rating: Int, @Query("comment") comment: String): Single<OrderOperationInfo>

    }

}
