/*
 * Wraps the billing API by sending the shared auth map with each call on the io scheduler. JSON
 * replies are unpacked with org.json and mapped by Gson into balance and bill models.
 */
package ru.meltavan.customerclient.domain.interactors

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import ru.meltavan.customerclient.data.network.apiproviders.SeDiBillingApiProvider
import ru.meltavan.customerclient.domain.models.enums.SediJsonObject
import ru.meltavan.customerclient.domain.models.sedi.customer.Balance
import ru.meltavan.customerclient.newdatasharing.Payments
import ru.meltavan.customerclient.newdatasharing._Bill

class SeDiBillingApiInteractor(
    private val authMap: Map<String, String>,
    private val gson: Gson,
    private val seDiBillingApi: SeDiBillingApiProvider.SeDiBillingApi,
) {
    /**
     * Gson maps the member named by SediJsonObject.Balance to Balance after it is turned back into
     * a string. If that member is missing, JSONObject throws, and the subscriber gets an error.
     */
    fun getBalance(): Single<Balance> =
        seDiBillingApi
            .getBalance(authMap)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map {
                gson.fromJson(
                    JSONObject(it)[SediJsonObject.Balance].toString(),
                    Balance::class.java
                )
            }

    /**
     * Nothing is parsed here and there is no observeOn, so Payments arrive on an io thread.
     */
    fun getBillsHistory(dateFrom: String, dateTo: String): Observable<Payments> =
        seDiBillingApi
            .getBillsHistory(authMap, dateFrom, dateTo)
            .subscribeOn(Schedulers.io())

    /**
     * Unpacks the reply the same way as getBalance, but maps the Bills member to an array of
     * _Bill.
     */
    fun bill(sum: Double, service: String, phone: String): Single<Array<_Bill>> =
        seDiBillingApi
            .bill(authMap, sum, service, phone)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map { JSONObject(it) }
            .map { it[SediJsonObject.Bills].toString() }
            .map { gson.fromJson(it, Array<_Bill>::class.java) }
}
