/*
 * Passes order registration and cancellation straight to the active orders repository. Each call
 * returns the repository's Single carrying the operation result.
 */
package ru.meltavan.customerclient.domain.interactors

import io.reactivex.Single

import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo
import ru.meltavan.customerclient.domain.repositories.ActiveOrdersRepository

class ActiveOrdersInteractor(private val activeOrdersRepository: ActiveOrdersRepository) {
    fun registerOrder(order: Order): Single<OrderOperationInfo> {
        return activeOrdersRepository.add(order)
    }

    fun cancelOrder(order: Order): Single<OrderOperationInfo> {
        return activeOrdersRepository.remove(order)
    }
}
