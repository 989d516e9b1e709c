/*
 * Sends order creation, cancellation and lookup requests to the order API, each with the same auth
 * map and each subscribed on the IO scheduler. Creating an order builds the request from the Order
 * and the login info: a rush order gets the current time, the route is turned into a string map by
 * the mapper, and the extra fields depend on whether the customer set the price. A lookup turns
 * the API's list response into a Maybe that holds its first element.
 */
package ru.meltavan.customerclient.data.repositoriesimpl

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.domain.orderDetails
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo
import ru.meltavan.customerclient.domain.repositories.ActiveOrdersRepository
import ru.meltavan.customerclient.newdatasharing._Route
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * The ActiveOrdersRepositoryImpl class
 */
class ActiveOrdersRepositoryImpl(private val seDiOrderApi: SeDiOrderApiProvider.SeDiOrderApi,
                                 private val mapper: Mapper<_Route, Map<String, String>>,
                                 private val authMap: Map<String, String>,
                                 private val loginInfo: LoginInfo) : ActiveOrdersRepository {

    override fun add(order: Order): Single<OrderOperationInfo> {
        // Changes the passed Order in place, so the caller's object also gets the new time.
        if (order.isRush) {
            order.dateTime = DateTime.Now()
        }
        // An empty description is sent as null rather than as an empty string.
        val desc = if (order.description.isNotEmpty()) order.description else null
        val additionalData = HashMap<String, String>()
        // A customer-set price is marked with costtype and no details are sent; otherwise only the
        // details are sent, so the two keys never appear together.
        if (order.isCustomerPrice) {
            additionalData["costtype"] = "customer"
        } else {
            additionalData["details"] = order.details
        }
        // The phone is the login's first stored phone, or the saved USER_PHONE preference when the
        // login has no phones.
        return seDiOrderApi.addOrder(
                authMap,
                loginInfo.name,
                if (loginInfo.phones.isEmpty()) Prefs.getString("USER_PHONE") else loginInfo.phones[0].number,
                order.date,
                order.cost,
                order.isMinimumCost,
                mapper.map(order.route),
                order.tariff.id,
                additionalData,
                order.isCashless,
                order.orderDetails,
                desc,
                order.costCalculationId).subscribeOn(Schedulers.io())
    }

    override fun remove(order: Order): Single<OrderOperationInfo> {
        return seDiOrderApi.cancelOrder(authMap, order.id).subscribeOn(Schedulers.io())
    }

    override fun remove(id: Int): Single<OrderOperationInfo> {
        return seDiOrderApi.cancelOrder(authMap, id).subscribeOn(Schedulers.io())
    }

    override fun get(id: Int): Maybe<Order> {
        // An empty list completes the Maybe with no value; otherwise only the first order is
        // emitted and any others are dropped.
        return seDiOrderApi.getOrder(authMap, id)
                .subscribeOn(Schedulers.io())
                .filter { it.isNotEmpty() }
                .flatMap { Maybe.just(it[0]) }
    }
}
