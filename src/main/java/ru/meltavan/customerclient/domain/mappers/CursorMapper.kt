/*
 * Converts a possibly null database Cursor into a result of type R.
 */
package ru.meltavan.customerclient.domain.mappers

import android.database.Cursor

interface CursorMapper<R> {

    fun map(input: Cursor?): R
}
