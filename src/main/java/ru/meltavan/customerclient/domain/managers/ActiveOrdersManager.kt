/*
 * Singleton holding the app-wide list of active orders. After each removal or update, it pushes
 * the whole list to registered subscribers. One overload of updateActiveOrder copies fields from a
 * supplied order. The other fetches the order from the server on an IO thread and applies it on
 * the main thread.
 */
package ru.meltavan.customerclient.domain.managers

import com.crashlytics.android.Crashlytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.servermanager.ServerManager
import ru.meltavan.customerclient.systemextensions.linq.QueryList

object ActiveOrdersManager {

    /**
     * Called in registration order by notifySubscribers; a subscriber added twice is called twice.
     */
    private val subscribers  = mutableListOf<OrdersUpdateSubscriber>()

    //<editor-fold desc="Subscribers methods">
    fun subscribe(subscriber: OrdersUpdateSubscriber) = subscribers.add(subscriber)

    fun unsubscribe(subscriber: OrdersUpdateSubscriber) = subscribers.remove(subscriber)

    internal fun notifySubscribers()
    {
        for (os in subscribers)
            os.onUpdate(activeOrders)
    }

    interface OrdersUpdateSubscriber
    {
        fun onUpdate(orders: QueryList<Order>)
    }
    //</editor-fold>

    //<editor-fold desc="Active orders">
    var activeOrders = QueryList<Order>()

    /**
     * Scans the list in order and returns the first order with a matching id, or null when none
     * matches.
     */
    fun getOrder(id: Int) : Order?
    {
        fun findOrder(): Order? {
            for (order in activeOrders)
                if (order.id == id) return order
            return null
        }
        return findOrder()
    }

    @Synchronized
    fun removeActiveOrder(id: Int)
    {
        // Remove through the iterator so the list can be modified while walking it
        val iterator = activeOrders.iterator()
        while (iterator.hasNext())
        {
            // Every order with this id is removed, not just the first; subscribers are notified
            // even if nothing matched.
            if (iterator.next().id == id)
                iterator.remove()
        }
        notifySubscribers()
    }

    fun removeActiveOrderByPosition(position: Int) {
        activeOrders.removeAt(position)
        notifySubscribers()
    }

    /**
     * Unlike removals and updates, appending does not notify subscribers and does not reject
     * duplicate ids.
     */
    fun addActiveOrder(order: Order) = activeOrders.add(order)

    fun updateActiveOrder(updatedOrder: Order)
    {
       for (order in activeOrders)
       {
           if (order.id == updatedOrder.id)
           {
               // Only the status is copied here, while the server-backed overload also copies the
               // driver.
               order.status = updatedOrder.status
           }
       }

        notifySubscribers()
    }

    fun updateActiveOrder(id: Int)
    {

        // If the fetch fails, the list is left unchanged and the exception is logged.
        Observable.fromCallable { ServerManager.GetInstance().getOrder(id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    for (order in activeOrders)
                    {
                        if (order.id == it.id)
                        {
                            order.status = it.status
                            order.driver = it.driver
                        }
                    }

                    notifySubscribers()

                },{
                    Crashlytics.logException(it)
                    it.printStackTrace()
                })
    }

    //</editor-fold>
}
