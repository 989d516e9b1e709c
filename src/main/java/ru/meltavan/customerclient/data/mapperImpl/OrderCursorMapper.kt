/*
 * Decodes each row of the data column into an Order with Gson and returns the orders in row order.
 * A null cursor gives an empty list.
 */
package ru.meltavan.customerclient.data.mapperImpl

import android.database.Cursor
import com.google.gson.Gson
import ru.meltavan.customerclient.domain.mappers.CursorMapper
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class OrderCursorMapper(private val gson: Gson) : CursorMapper<QueryList<Order>> {

    override fun map(input: Cursor?): QueryList<Order> {

        val result = QueryList<Order>()
        input ?: return result

        // Rows are reached by index from 0 to count - 1, so the cursor's starting position does
        // not matter. The cursor is closed afterwards.
        repeat(input.count) {
            input.moveToPosition(it)
            val data = input.getString(input.getColumnIndex("data"))
            val order = gson.fromJson(data, Order::class.java)
            result.add(order)
        }
        input.close()
        return result
    }

}
