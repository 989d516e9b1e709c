/*
 * Loads the order history for a period and status filter and sorts it oldest first before handing
 * it to the view. The repository query runs on the io scheduler and the sort on computation, and
 * the list is swapped and shown on the main thread. mOrders is the list the view is given, and the
 * two history callbacks index into it. Their indices therefore refer to the most recently shown
 * list. Reusing an order keeps only route points whose ID is not -1 and marks them checked, then
 * either passes the route to the view or saves it under a name.
 */
package ru.meltavan.customerclient.activities.orderhistory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import ru.meltavan.customerclient.activities.orderhistory.mvp.HistoryPresenter
import ru.meltavan.customerclient.activities.orderhistory.mvp.HistoryView
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.data.repositoriesimpl.HistoryOrderRepository
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.newdatasharing._Route
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class OrderHistoryPresenter(private val orderHistoryView: HistoryView, private val databaseHelper: DatabaseHelper<_Route>, private val historyOrderRepository: HistoryOrderRepository) : HistoryPresenter {
    private var mSubcribtion: Disposable? = null
    private val mOrders: QueryList<Order>
    private var isFromDb: Boolean = false

    override fun loadOrders(selectedPeriod: DateTime, selectedType: Array<OrderStatuses>?) {
        this.orderHistoryView.showRefreshIndicator()
        // Disposing the earlier request keeps a slower, older query from replacing the result of
        // this newer one.
        if (this.mSubcribtion != null) {
            this.mSubcribtion!!.dispose()
        }

        this.mSubcribtion = this.historyOrderRepository.getByDateRange(selectedPeriod, selectedType).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map<QueryList<Order>>({ orders ->
            Collections.sort(orders) { order1, order2 -> order1.getDateTime().compareTo(order2.getDateTime()) }
            orders
        }).observeOn(AndroidSchedulers.mainThread()).subscribe({ orders ->
            orderHistoryView.hideRefreshIndicator()
            // The same mOrders instance is cleared and refilled, so the object already given to
            // the view is the one that changes.
            mOrders.clear()
            mOrders.addAll(orders)
            orderHistoryView.showOrders(mOrders)
            // Starts true; a true flag stays true only for a non-empty result (0 orders turns it
            // false), and a false flag always turns true on the next load.
            isFromDb = if (isFromDb) orders.size != 0 else true
        }) { throwable ->
            orderHistoryView.hideRefreshIndicator()
            // On failure the previous contents of mOrders stay as shown.
            throwable.printStackTrace()
        }
    }

    override fun onSetFromHistory(index: Int) {
        // index is a position in the last list passed to showOrders.
        this.orderHistoryView.setRouteFromHistory(this.prepareRouteForReusing(this.mOrders.get(index)))
    }

    override fun onSaveFromHistory(index: Int, name: String) {
        this.prepareRouteForReusing(this.mOrders.get(index)).setName(name)
        this.databaseHelper.save(this.prepareRouteForReusing(this.mOrders.get(index)))
    }

    private fun prepareRouteForReusing(order: Order): _Route {
        val route = order.getRoute()
        val points = route.getPoints()
        val temp = QueryList<_Point>()
        for (point in points) {
            // Points with ID -1 are dropped and never shown again when the route is reused.
            if (point.getID() == -1)
                continue

            point.setChecked(true)
            temp.add(point)
        }
        route.setPoints(temp)

        return route
    }

    init {
        this.mOrders = QueryList<Order>()
        this.isFromDb = true
    }
}
