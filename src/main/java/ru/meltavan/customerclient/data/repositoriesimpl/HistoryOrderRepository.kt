/*
 * Fetches the order history from a start date up to now, parses the JSON orders array into Orders,
 * replaces their database rows and keeps the list in memory. When the request fails, the list from
 * the last successful fetch is emitted instead, so callers get stale data rather than an error.
 * The result is then narrowed to the given statuses when an array is passed. The add methods write
 * straight to the DAO without touching the in-memory list.
 */
package ru.meltavan.customerclient.data.repositoriesimpl

import android.database.Cursor

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import org.json.JSONObject

import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO
import ru.meltavan.customerclient.data.mapperImpl.OrderCursorMapper
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.enums.SediJsonObject
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.repositories.HistoryRepository
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class HistoryOrderRepository(private val historyDataDAO: HistoryDataDAO<Order>,
                             private val gson: Gson,
                             private val authMap: Map<String, String>,
                             private val sediOrderApi: SeDiOrderApiProvider.SeDiOrderApi,
                             private val mapper : OrderCursorMapper) : HistoryRepository<Order> {
    /**
     * Holds the list from the last successful fetch. It starts empty, so a failure on the first
     * fetch yields an empty list.
     */
    private var ordersFromDb = QueryList<Order>()
    private var lastOrder: DateTime? = null

    override fun getByDateRange(from: DateTime, statuses : Array<OrderStatuses>?): Observable<QueryList<Order>> {
        val local = Observable.create<QueryList<Order>> { emitter: ObservableEmitter<QueryList<Order>> ->
            var mcursor: Cursor? = null
            try {
                // Only the date part of from is used, because the time is fixed to midnight in the
                // format.
                mcursor = historyDataDAO.getByDate(from.toString("yyyy-MM-dd'T'00:00:00"))
            } catch (e: Exception) {
                emitter.onError(e)
            }
            emitter.onNext(mapper.map(mcursor))
        }

        // The start and the end (the current time) are both cut to whole minutes, with the seconds
        // written as 00.
        val remote = sediOrderApi.getOrdersHistory(authMap,
                from.toString("yyyy-MM-dd'T'HH:mm:00"),
                DateTime.Now().toString("yyyy-MM-dd'T'HH:mm:00"))

                .map { JSONObject(it) }
                .map { it.get(SediJsonObject.Orders) }
                .map { gson.fromJson(it.toString(), Array<Order>::class.java) }
                .map { QueryList(it) }
                .map {
                    // Fetched orders are saved to the database in place of their earlier rows and
                    // replace the cache, so a narrower period shows only its own orders.
                    it.forEach { order -> historyDataDAO.remove(order) }
                    historyDataDAO.add(it)
                    lastOrder = null
                    // onErrorReturn reads this field, so the next failed request falls back to
                    // this list.
                    ordersFromDb = it
                    ordersFromDb
                }
                .onErrorReturn { ordersFromDb }
                .map { if (statuses != null) removeIngnoredStatuses(it, statuses) else it }

        return remote
    }

    /**
     * Keeps the orders whose status id equals a status name, ignoring case, and preserves their
     * order. For example, with statuses [NEW] an order whose id is "new" is kept. If the same
     * status appears twice in the array, a matching order is added twice. An empty order list or
     * null statuses give a new empty list.
     */
    internal fun removeIngnoredStatuses(orders: QueryList<Order>, statuses : Array<OrderStatuses>?) : QueryList<Order> {
        val modifiedOrders = QueryList<Order>()
        if (orders.size == 0 || statuses == null) {
            return modifiedOrders
        }

        for (i in 0 until orders.size) {
            for (status in statuses) {
                if (status.name.toLowerCase().equals(orders[i].status.id, true)) {
                    modifiedOrders.add(orders[i])
                }
            }
        }
        return modifiedOrders
    }

    /**
     * Writes straight to the DAO and does not update the in-memory list.
     */
    override fun add(data: Order) {
        historyDataDAO.add(data)
    }

    override fun add(data: QueryList<Order>) {
        historyDataDAO.add(data)
    }
 }
