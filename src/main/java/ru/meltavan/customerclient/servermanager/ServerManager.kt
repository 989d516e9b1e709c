package ru.meltavan.customerclient.servermanager

import com.google.gson.Gson

import ru.meltavan.customerclient.data.network.apiproviders.SeDiCardsApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.domain.interactors.SeDiCardsApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing.BankCard
import ru.meltavan.customerclient.presentation.App

/**
 * Blocking dispatch-server calls for callers that already run off the main thread (they wrap them
 * in Observable.fromCallable on the io scheduler). Each call goes through the app's Retrofit
 * providers with the signed-in user's auth map, and a failed request throws.
 */
class ServerManager private constructor() {

    /**
     * The user's bound cards (q=get_cards).
     */
    fun getPaymentCard(): Array<BankCard> =
            SeDiCardsApiInteractor(App.authManager.authMap, Gson(), SeDiCardsApiProvider().sediCardsApi)
                    .getCards()
                    .blockingGet()

    /**
     * Sends the customer's rating and comment for a finished order (q=set_rating).
     */
    fun setRating(orderId: String, rate: Int, comment: String): Server =
            Server(SeDiOrderApiProvider().sediOrderApi
                    .setRating(App.authManager.authMap, orderId, rate, comment)
                    .blockingGet()
                    .success)

    /**
     * The order with this id as the server has it now (q=get_orders with orderIds).
     */
    fun getOrder(id: Int): Order =
            SeDiOrderApiProvider().sediOrderApi
                    .getOrder(App.authManager.authMap, id)
                    .blockingGet()[0]

    companion object {
        private val instance = ServerManager()

        @JvmStatic
        fun GetInstance(): ServerManager = instance
    }
}
