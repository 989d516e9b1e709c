/*
 * Holds the order being composed. createNew replaces it with a fresh draft that has a rounded
 * start time and a search status, and it also resets the shared services collection.
 */
package ru.meltavan.customerclient.domain.managers

import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing.NameId
import ru.meltavan.customerclient.newdatasharing.collections.Collections
import ru.meltavan.customerclient.systemextensions.DateTime

class OrderManager {

    var order = Order()

    fun createNew() {
        val orderDateTime = DateTime.Now()
        // Rounds down to five minutes, then adds 20, so 14:37 becomes 14:35 and then 14:55.
        orderDateTime.minute = orderDateTime.minute - orderDateTime.minute % 5
        orderDateTime.addMinute(20)

        val orderDate = orderDateTime.toString("yyyy-MM-dd'T'HH:mm:ss")
        order = Order()
        order.date = orderDate
        order.status = NameId("Заказ в поиске водителя", OrderStatuses.search.name)
        Collections.me().services.reset()
    }
}
