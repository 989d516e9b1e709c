/*
 * Stores values of type T as JSON text in one table of the shared "spb" SQLite database, one row
 * per value with an autoincrement id. Callers write with save or update, read through cursors from
 * getCursor or get, and delete by id or by data. The table is created both in the constructor and
 * in onCreate, because onCreate runs only when the database file is first made, and several
 * helpers with different table names can share that file.
 */
package ru.meltavan.customerclient.data.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson

class DatabaseHelper<T>(
    ctx: Context?,
    private val tableName: String,
    databaseVersion: Int,
    private val gson: Gson
) : SQLiteOpenHelper(ctx, DATABASE_NAME, null, databaseVersion) {

    companion object {
        val DATABASE_NAME = "spb"
        val KEY_ID = "_id"
        val KEY_DATA = "data"
    }

    /**
     * Opening writableDatabase here runs onCreate or onUpgrade first when needed, and the "if not
     * exists" clause makes a second creation of the same table harmless.
     */
    init {
        createTable()
    }

    /**
     * Returns every row with the cursor already on the first row, or past the end when the table
     * is empty. The caller owns the cursor and must close it, so the database is left open here.
     */
    fun getCursor(): Cursor {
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

    private fun createTable() {
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.execSQL(
            "create table if not exists $tableName (" +
                    "$KEY_ID integer primary key autoincrement, " +
                    "$KEY_DATA text" + ");"
        )

    }

    fun save(data: T) {
        val sqLiteDatabase = writableDatabase
        val contentValues = ContentValues()

        contentValues.put(KEY_DATA, gson.toJson(data))

        sqLiteDatabase.insert(tableName, null, contentValues)

        sqLiteDatabase.close()
    }

    /**
     * Writes the given text into the data column as it is, while save JSON-encodes its argument.
     * The id is bound as text against _id.
     */
    fun update(id: String, data: String) {
        val sqLiteDatabase = writableDatabase
        val contentValues = ContentValues()

        contentValues.put(KEY_DATA, data)

        sqLiteDatabase.update(
            tableName, contentValues,
            "$KEY_ID = ?", arrayOf(id)
        )
        sqLiteDatabase.close()
    }

    operator fun get(id: String): Cursor {
        val sqLiteDatabase = readableDatabase
        val cursor = sqLiteDatabase.query(
            tableName,
            null,
            "$KEY_ID = ?",
            arrayOf(id),
            null,
            null,
            null
        )
        cursor.moveToFirst()
        return cursor
    }

    fun delete(id: String) {
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.delete("$tableName", "$KEY_ID = ?", arrayOf(id))
        sqLiteDatabase.close()
    }

    /**
     * The argument is JSON-encoded before matching, so only rows whose stored text equals that
     * encoding are deleted, as save writes for a String.
     */
    fun deleteByData(data: String) {
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.delete("$tableName", "$KEY_DATA = ?", arrayOf(gson.toJson(data)))
        sqLiteDatabase.close()
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "create table if not exists $tableName (" +
                    "$KEY_ID  integer primary key autoincrement, " +
                    "$KEY_DATA text" + ");"
        )
    }

    /**
     * Any version change discards all rows of this table, while other tables in the same file are
     * left alone.
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        db.execSQL("DROP TABLE IF EXISTS $tableName")
        onCreate(db)
    }


}
