package ru.meltavan.customerclient.domain.repositories

import io.reactivex.Observable

import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

/**
 * Past entries from a given moment until now; statuses narrows them where the entries have one,
 * null keeps all.
 */
interface HistoryRepository<T> {

    fun getByDateRange(from: DateTime, statuses: Array<OrderStatuses>?): Observable<QueryList<T>>

    fun add(data: T)

    fun add(data: QueryList<T>)
}
