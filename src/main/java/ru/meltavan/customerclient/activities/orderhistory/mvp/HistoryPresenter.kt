/*
 * Declares the presenter contract for the order history screen: saving or applying a history entry
 * by index, and loading orders filtered by period and optional statuses.
 */
package ru.meltavan.customerclient.activities.orderhistory.mvp

import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.systemextensions.DateTime

interface HistoryPresenter {
    fun onSaveFromHistory(index: Int, name: String)

    fun onSetFromHistory(index: Int)

    fun loadOrders(selectedPeriod: DateTime, selectedType: Array<OrderStatuses>?)
}
