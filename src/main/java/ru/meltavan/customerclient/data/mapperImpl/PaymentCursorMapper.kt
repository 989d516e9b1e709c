/*
 * Reads the JSON in the data column of each row and decodes it into a Payment with Gson, keeping
 * row order. A null cursor returns an empty list and nothing is closed.
 */
package ru.meltavan.customerclient.data.mapperImpl

import android.database.Cursor
import com.google.gson.Gson
import ru.meltavan.customerclient.domain.mappers.CursorMapper
import ru.meltavan.customerclient.newdatasharing.Payment
import ru.meltavan.customerclient.systemextensions.linq.QueryList

/**
 * Mapper for converting SQLite [Cursor] to the [QueryList].<[ru.meltavan.customerclient.newdatasharing.Payment]> object.
 */
class PaymentCursorMapper(private val gson: Gson): CursorMapper<QueryList<Payment>> {
    override fun map(input: Cursor?): QueryList<Payment> {
        val result = QueryList<Payment>()
        input ?: return result

        repeat(input.count) {
            input.moveToPosition(it)
            val data = input.getString(input.getColumnIndex("data"))
            val payment = gson.fromJson(data, Payment::class.java)
            result.add(payment)
        }
        // Closing happens here, after the last row is read, so callers must not reuse the cursor
        // once map returns.
        input.close()
        return result
    }
}
