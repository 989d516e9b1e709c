/*
 * Decodes the data column of each cursor row from JSON into a string with Gson and returns the
 * strings in row order. A null cursor gives an empty list.
 */
package ru.meltavan.customerclient.data.mapperImpl

import android.database.Cursor
import com.google.gson.Gson
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.domain.mappers.CursorMapper

internal class CommentCursorMapper(private val gson: Gson) : CursorMapper<ArrayList<String>> {

    override fun map(input: Cursor?): ArrayList<String> {

        val result = ArrayList<String>()
        input ?: return result

        while (input.moveToNext()) {
            val data = input.getString(input.getColumnIndex(DatabaseHelper.KEY_DATA))
            val remark = gson.fromJson(data, String::class.java)
            result.add(remark)
        }
        // The cursor is closed once all rows are read, so the caller must not use it after map
        // returns.
        input.close()
        return result
    }
}
