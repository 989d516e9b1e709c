package ru.meltavan.customerclient.domain.repositories

import io.reactivex.Maybe
import io.reactivex.Single

import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

/**
 * The customer's orders on the server: placing, cancelling and fetching one.
 */
interface ActiveOrdersRepository {

    fun add(order: Order): Single<OrderOperationInfo>

    fun remove(order: Order): Single<OrderOperationInfo>

    fun remove(id: Int): Single<OrderOperationInfo>

    fun get(id: Int): Maybe<Order>
}
