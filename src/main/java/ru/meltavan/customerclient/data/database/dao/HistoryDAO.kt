/*
 * The contract for history storage: cursors over all rows or over rows from a start date, plus
 * adding and removing entries.
 */
package ru.meltavan.customerclient.data.database.dao

import android.database.Cursor

import ru.meltavan.customerclient.systemextensions.linq.QueryList

interface HistoryDAO<T> {
    fun getAll(): Cursor
    fun getByDate(datefrom: String): Cursor
    fun add(data: T)
    fun add(data: QueryList<T>)
    fun remove(data: T)
}
