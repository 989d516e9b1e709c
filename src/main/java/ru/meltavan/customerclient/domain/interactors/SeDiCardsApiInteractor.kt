/*
 * Wraps the card endpoints, sending the shared auth map with each call and moving the work to the
 * io scheduler. Replies holding cards or bills are unpacked with org.json and mapped by Gson. The
 * enable and delete operations share one setCards call.
 */
package ru.meltavan.customerclient.domain.interactors

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import ru.meltavan.customerclient.data.network.apiproviders.SeDiCardsApiProvider
import ru.meltavan.customerclient.domain.models.enums.SediJsonObject
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo
import ru.meltavan.customerclient.newdatasharing.BankCard
import ru.meltavan.customerclient.newdatasharing._Bill

class SeDiCardsApiInteractor(
    private val authMap: Map<String, String>,
    private val gson: Gson,
    private val sediCardApi: SeDiCardsApiProvider.SeDiCardsApi,
) {
    /**
     * subscribeOn takes effect wherever it sits in the chain. With no observeOn, the Gson parse of
     * the Cards member runs on an io thread.
     */
    fun getCards(): Single<Array<BankCard>> =
        sediCardApi
            .getCards(authMap)
            .map {
                gson.fromJson(
                    JSONObject(it)[SediJsonObject.Cards].toString(),
                    Array<BankCard>::class.java,
                )
            }
            .subscribeOn(Schedulers.io())

    /**
     * Passes null in the last setCards slot, which removeCard fills with delete.
     */
    fun setCard(
        service: String,
        id: String,
        enable: Boolean?,
    ): Single<OrderOperationInfo> =
        sediCardApi
            .setCards(authMap, service, id, enable, null)
            .subscribeOn(Schedulers.io())

    /**
     * Works like setCard in reverse: enable goes as null, and delete fills the last argument.
     */
    fun removeCard(
        service: String,
        id: String,
        delete: Boolean?,
    ): Single<OrderOperationInfo> =
        sediCardApi
            .setCards(authMap, service, id, null, delete)
            .subscribeOn(Schedulers.io())

    /**
     * Parses the Bills member of the reply into _Bill entries on the computation scheduler.
     */
    fun addCard(
        service: String,
        email: String,
    ): Single<Array<_Bill>> =
        sediCardApi
            .addCard(authMap, service, email)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map {
                gson.fromJson(
                    JSONObject(it)[SediJsonObject.Bills].toString(),
                    Array<_Bill>::class.java,
                )
            }
}
