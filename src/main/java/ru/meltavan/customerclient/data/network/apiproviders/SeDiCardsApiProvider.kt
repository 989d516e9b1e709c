/*
 * Builds a Retrofit client for the payment-card endpoints of the taxi API. Listing and adding
 * cards return the raw response text through the scalars converter, while editing a card is parsed
 * by Gson into OrderOperationInfo. Every call carries the caller's auth map as query parameters.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

class SeDiCardsApiProvider {

    private val retrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example/handlers/api/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * A new proxy is created on each read of this property.
     */
    val sediCardsApi: SeDiCardsApi
        get() = retrofit.create<SeDiCardsApi>(
            SeDiCardsApi::class.java
        )

    /**
     * In setCards, Retrofit leaves a null isUse or isDelete out of the query, so one flag can be
     * changed without sending the other. A non-null value goes out as true or false.
     */
    interface SeDiCardsApi {
        @GET("api.ashx?q=get_cards")
        fun getCards(
            @QueryMap au: Map<String, String>
        ): Single<String>

        /**
         * Добавить карту
         * api.ashx?q=add_card
         * */

        @GET("api.ashx?q=add_card")
        fun addCard(
            @QueryMap au: Map<String, String>,
            @Query("service") systemName: String,
            @Query("email") email: String
        ): Single<String>

        /**
         * Редактировать карту
         * api.ashx?q=set_card
         * ID - идентификатор карты из списка get_cards
         * enable - Boolean, true-картой можно расплачиваться
         * delete - удалить карту
         * */
        @GET("api.ashx?q=set_card")
        fun setCards(
            @QueryMap au: Map<String, String>,
            @Query("service") cardSystem: String,
            @Query("ID") id: String,
            @Query("enable") isUse: Boolean?,
            @Query("delete") isDelete: Boolean?
        ): Single<OrderOperationInfo>

    }

}
