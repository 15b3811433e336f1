/*
 * Opens one SQLite database at construction and creates the items table if it is absent; Dao,
 * Database, StatementPool and InsertAdapter all work on that one connection. Reads run raw queries
 * and parse each row's JSON into a MenuItemEntity, and writes bind an entity into a compiled
 * INSERT OR REPLACE. Database exposes the transaction calls so a caller can wrap many writes in
 * one transaction, while Cache holds the modifier prices in memory only, apart from the table.
 */
package repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.os.Looper
import com.google.gson.Gson
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.entity.MenuStorageModel
import storage.MenuItemEntity

/**
 * The stored menu: items in an SQLite table (one JSON row per item, keyed by id and brand), the
 * menu tags, and the cached modifier prices per brand.
 */
class MenuRepositoryHolder(context: Context, private val gson: Gson) {

    private val db: SQLiteDatabase = context.openOrCreateDatabase("menu.db", Context.MODE_PRIVATE, null).also {
        it.execSQL("CREATE TABLE IF NOT EXISTS menu_items (id INTEGER PRIMARY KEY, brand_id INTEGER NOT NULL, data TEXT NOT NULL)")
    }

    val repository = Dao()

    val cache = Cache()

    /** The tags are kept by the same item store. */
    val tagsHolder: MenuRepositoryHolder get() = this

    inner class Dao {
        val database = Database()

        /** Writes one item per executeInsert(); an existing row with the same id is replaced. */
        val insertAdapter = InsertAdapter()

        /** Deletes every item of the brand bound as parameter 1. */
        val clearStatement = StatementPool("DELETE FROM menu_items WHERE brand_id = ?")

        /**
         * Kept in memory only; setData replaces them, and nothing here writes them to the table.
         */
        var tags: List<MenuResponse.Tag> = emptyList()
            private set

        /**
         * Rows come back in table order and are sorted by sortOrder here, in memory.
         */
        fun findByBrand(brandId: Int): List<MenuItemEntity> =
            query("SELECT data FROM menu_items WHERE brand_id = ?", brandId.toString()).sortedBy { it.sortOrder }

        /**
         * id is the primary key, so at most one row matches.
         */
        fun findById(id: Long): MenuItemEntity? = query("SELECT data FROM menu_items WHERE id = ?", id.toString()).firstOrNull()

        fun getItem(id: Long): MenuItemEntity? = findById(id)

        fun save(item: MenuItemEntity) {
            // Each save compiles a fresh statement and closes it in finally, even when the insert
            // throws.
            val statement = insertAdapter.acquire()
            try {
                insertAdapter.bind(statement, item)
                statement.executeInsert()
            } finally {
                insertAdapter.release(statement)
            }
        }

        fun setData(tags: List<MenuResponse.Tag>) {
            this.tags = tags
        }

        /**
         * The sequence ends at the first moveToNext() that returns false, and use closes the
         * cursor afterwards.
         */
        private fun query(sql: String, arg: String): List<MenuItemEntity> =
            db.rawQuery(sql, arrayOf(arg)).use { cursor ->
                generateSequence { if (cursor.moveToNext()) gson.fromJson(cursor.getString(0), MenuItemEntity::class.java) else null }.toList()
            }
    }

    inner class Database {
        fun assertNotMainThread() {
            // Throws IllegalStateException when called on the main thread.
            check(Looper.myLooper() != Looper.getMainLooper()) { "The menu store is not written on the main thread" }
        }

        fun beginTransaction() = db.beginTransaction()

        fun setTransactionSuccessful() = db.setTransactionSuccessful()

        fun endTransaction() = db.endTransaction()
    }

    open inner class StatementPool(private val sql: String) {
        /**
         * Every acquire compiles a new statement, so each one must be matched by a release, which
         * closes it.
         */
        fun acquire(): SQLiteStatement = db.compileStatement(sql)

        fun release(statement: SQLiteStatement) = statement.close()
    }

    inner class InsertAdapter : StatementPool("INSERT OR REPLACE INTO menu_items (id, brand_id, data) VALUES (?, ?, ?)") {
        fun bind(statement: SQLiteStatement, item: MenuItemEntity) {
            // Clears the bindings left from an earlier use before binding the id, the brand and
            // the item's JSON.
            statement.clearBindings()
            statement.bindLong(1, item.id)
            statement.bindLong(2, item.brandId.toLong())
            statement.bindString(3, gson.toJson(item))
        }
    }

    /** Modifier prices per brand, kept in memory. */
    inner class Cache {
        /**
         * Volatile so that a model set on one thread is seen by reads on others; setData replaces
         * the whole model.
         */
        @Volatile
        private var data = MenuStorageModel()

        /**
         * Typed Any?, but it is never null: it starts as an empty MenuStorageModel.
         */
        fun getDataSync(): Any? = data

        fun setData(value: MenuStorageModel) {
            data = value
        }
    }
}
