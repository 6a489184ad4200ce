/*
 * Stores FileDaoBean records in one SQLite table and maps them to and from rows. The helper opens
 * the database through writableDatabase and readableDatabase, so the table is created on first
 * access. Insert and update build their rows with values(), and query rebuilds a bean with read().
 * Nested records and image lists are kept as text columns that this class never parses.
 */
package com.zs.tool.stytem.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The records table holding FileDaoBean rows.
 */
class XTRecordDb(context: Context) : SQLiteOpenHelper(context, "xt_records.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, isFolder INTEGER, title TEXT, " +
                "creatTime INTEGER, level INTEGER, type INTEGER, cardType TEXT, images TEXT, fileDaoBeans TEXT)"
        )
    }

    /**
     * Any version change drops the table, with every stored record, and recreates it empty; no
     * data is carried over.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /** Returns the new row id. */
    fun insert(bean: FileDaoBean): Int {
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert comes back as -1 here
        // rather than as an exception.
        return writableDatabase.insert(TABLE, null, values(bean)).toInt()
    }

    fun query(id: Int): FileDaoBean? {
        // use closes the cursor even on the early return inside it; the id is bound as a selection
        // argument.
        readableDatabase.rawQuery("SELECT * FROM $TABLE WHERE id = ?", arrayOf(id.toString())).use {
            // id is the primary key, so at most one row matches; no match yields null.
            return if (it.moveToFirst()) read(it) else null
        }
    }

    /**
     * The row is matched by bean.id; values() never writes id, so an update cannot change the key.
     */
    fun update(bean: FileDaoBean) {
        writableDatabase.update(TABLE, values(bean), "id = ?", arrayOf(bean.id.toString()))
    }

    fun delete(bean: FileDaoBean) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(bean.id.toString()))
    }

    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }

    /**
     * id is left out so that SQLite assigns it on insert through AUTOINCREMENT; isFolder is stored
     * as 1 or 0.
     */
    private fun values(bean: FileDaoBean) = ContentValues().apply {
        put("isFolder", if (bean.isFolder) 1 else 0)
        put("title", bean.title)
        put("creatTime", bean.creatTime)
        put("level", bean.level)
        put("type", bean.type)
        put("cardType", bean.cardType)
        put("images", bean.images)
        put("fileDaoBeans", bean.fileDaoBeans)
    }

    private fun read(c: Cursor) = FileDaoBean().apply {
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        // Only 1 reads back as true, which matches the 1 or 0 written by values().
        isFolder = c.getInt(c.getColumnIndexOrThrow("isFolder")) == 1
        title = c.getString(c.getColumnIndexOrThrow("title"))
        val time = c.getColumnIndexOrThrow("creatTime")
        // creatTime is nullable, so a NULL column is checked first, because getLong would not give
        // back null.
        creatTime = if (c.isNull(time)) null else c.getLong(time)
        level = c.getInt(c.getColumnIndexOrThrow("level"))
        type = c.getInt(c.getColumnIndexOrThrow("type"))
        cardType = c.getString(c.getColumnIndexOrThrow("cardType"))
        images = c.getString(c.getColumnIndexOrThrow("images"))
        fileDaoBeans = c.getString(c.getColumnIndexOrThrow("fileDaoBeans"))
    }

    companion object {
        private const val TABLE = "records"
    }
}
