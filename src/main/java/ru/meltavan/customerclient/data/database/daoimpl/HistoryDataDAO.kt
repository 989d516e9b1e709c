/*
 * Keeps history entries of type T in one table of the shared "spb" SQLite database. Each row holds
 * the entry's JSON, its ID and a minute-precision date string. Entries are written through add,
 * removed by ID through remove, and read back through cursors from getAll or getByDate. Every
 * stored date and the upper query bound use the same format, so they compare correctly as text.
 */
package ru.meltavan.customerclient.data.database.daoimpl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson

import ru.meltavan.customerclient.data.database.dao.HistoryDAO
import ru.meltavan.customerclient.data.database.interfaces.HistoryModel
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class HistoryDataDAO<T : HistoryModel>(
    context: Context?,
    private val tableName: String,
    databaseVersion: Int,
    private val gson: Gson
) : SQLiteOpenHelper(context,
    DATABASE_NAME, null, databaseVersion), HistoryDAO<T> {

    /**
     * Seconds are always written as 00 and every field has a fixed width, so plain string order
     * matches time order in the BETWEEN query.
     */
    private val format = "yyyy-MM-dd'T'HH:mm:00"

    /**
     * This is needed besides onCreate because onCreate runs only when the database file is first
     * created, and another helper on the same file may already have done that.
     */
    init {
        createTable()
    }

    override fun getAll(): Cursor {
        val sqLiteDatabase = readableDatabase
        val cursor = sqLiteDatabase.query(
            tableName,
            null,
            null,
            null,
            null,
            null,
            null
        )
        cursor.moveToFirst()

        return cursor
    }


    // Inside onCreate/onUpgrade the database being opened must be passed in,
    // since calling writableDatabase there would recurse.
    private fun createTable(sqLiteDatabase: SQLiteDatabase = writableDatabase) {
        sqLiteDatabase.execSQL(
            "create table if not exists $tableName (" +
                    "$KEY_ID integer primary key autoincrement, " +
                    "$KEY_DATA text, " +
                    "$KEY_ORDER_ID integer, " +
                    "$KEY_DATE datetime default current_timestamp" + ");"
        )

    }

    override fun add(data: T) {
        val sqLiteDatabase = writableDatabase
        val contentValues = ContentValues()

        val date = data.dateTime.toString(format)
        val orderId = data.getID()
        val jsonData = gson.toJson(data)

        contentValues.put(KEY_DATE, date)
        contentValues.put(KEY_ORDER_ID, orderId)
        contentValues.put(KEY_DATA, jsonData)

        sqLiteDatabase.insert(tableName, null, contentValues)

        sqLiteDatabase.close()
    }

    /**
     * One ContentValues is reused for the whole list. Each put replaces the previous model's value
     * for the same key, so every insert carries only the current model. The database is closed
     * once, after all inserts.
     */
    override fun add(data: QueryList<T>) {
        val sqLiteDatabase = writableDatabase
        val contentValues = ContentValues()
        data.forEach { model ->
            val date = model.dateTime.toString(format)
            val orderId = model.getID()
            val jsonData = gson.toJson(model)

            contentValues.put(KEY_DATE, date)
            contentValues.put(KEY_ORDER_ID, orderId)
            contentValues.put(KEY_DATA, jsonData)

            sqLiteDatabase.insert(tableName, null, contentValues)
        }
        sqLiteDatabase.close()
    }

    /**
     * Deletes every row with this entry's ID, so duplicates added earlier are removed as well.
     */
    override fun remove(order: T) {
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.delete(
            tableName, "$KEY_ORDER_ID=" + order.getID()
                .toString(),
            null
        )
        sqLiteDatabase.close()
    }

    /**
     * Returns rows whose date lies between datefrom and the current time, with both ends included.
     * datefrom must use the same format to compare correctly. The cursor starts on its first row
     * and must be closed by the caller.
     */
    override fun getByDate(datefrom: String): Cursor {
        val sqLiteDatabase = writableDatabase
        val datetoString: String = DateTime.Now().toString(format)
        val selection =
            String.format("%s BETWEEN ? AND ?", KEY_DATE)
        val cursor = sqLiteDatabase.query(
            tableName,
            null,
            selection,
            arrayOf(datefrom, datetoString), null, null, null
        )
        cursor.moveToFirst()
        return cursor
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        createTable(sqLiteDatabase)
    }

    /**
     * Dropping the table throws away the stored history on any version change.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS $tableName")
        onCreate(sqLiteDatabase)
    }

    companion object {
        const val DATABASE_NAME = "spb"
        const val KEY_ID = "_id"
        const val KEY_DATA = "data"
        const val KEY_DATE = "date"
        const val KEY_ORDER_ID = "orderid"
    }
}
