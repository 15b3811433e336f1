/*
 * Turns SharedPreferences keys into Kotlin property delegates for subclasses. The typed helpers
 * wrap a pair of get and put lambdas in a ReadWriteProperty, and the JSON helpers go through the
 * Json wrapper around Moshi. Every read goes straight to the store and every write commits through
 * apply(), so there is no cached copy to keep in sync.
 */
package com.telvavik.deliveryguru.utils

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** SharedPreferences-backed property delegates; objects are stored as JSON through Moshi. */
open class BasePreferences(private val context: Context, moshi: Moshi, private val name: String = "DeliveryGuru") {

    /** The same file the subclass opens by name, so both views see one store. */
    val preferences: SharedPreferences by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    /**
     * Shadows the constructor's Moshi with the wrapper, so the delegates see only fromJson and
     * toJson.
     */
    val moshi = Json(moshi)

    class Json(private val moshi: Moshi) {
        /** Null for a missing, empty or unreadable value. */
        fun <T> fromJson(json: String?, cls: Class<T>): T? =
            if (json.isNullOrEmpty()) null
            else try {
                // Any parse exception, such as malformed JSON or a type mismatch, reads as null.
                moshi.adapter(cls).fromJson(json)
            } catch (e: Exception) {
                null
            }

        // Null becomes the empty string, which fromJson reads back as null, so a stored null
        // round-trips.
        fun toJson(value: Any?): String =
            if (value == null) "" else moshi.adapter(value.javaClass).toJson(value)
    }

    /**
     * get and put are receiver lambdas, so each helper writes them as plain SharedPreferences
     * calls. The property name is ignored; key alone addresses the value.
     */
    private fun <T> pref(get: SharedPreferences.(String) -> T, put: SharedPreferences.Editor.(String, T) -> Unit, key: String) =
        object : ReadWriteProperty<Any?, T> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T = preferences.get(key)
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                preferences.edit().apply { put(key, value) }.apply()
            }
        }

    /**
     * An absent key reads as default, and the ?: also covers a null returned by the store.
     */
    fun kStr(key: String, default: String = "") =
        pref({ getString(it, default) ?: default }, { k, v -> putString(k, v) }, key)

    fun kStrNullable(key: String) = pref({ getString(it, null) }, { k, v -> putString(k, v) }, key)

    fun kLong(key: String, default: Long = 0) = pref({ getLong(it, default) }, { k, v -> putLong(k, v) }, key)

    fun kInt(key: String, default: Int = 0) = pref({ getInt(it, default) }, { k, v -> putInt(k, v) }, key)

    /** Null until a value is stored; storing null removes the key. */
    fun kIntNullable(key: String) = pref<Int?>(
        { if (contains(it)) getInt(it, 0) else null },
        { k, v -> if (v == null) remove(k) else putInt(k, v) },
        key,
    )

    fun kBool(key: String, default: Boolean = false) = pref({ getBoolean(it, default) }, { k, v -> putBoolean(k, v) }, key)

    /** A JSON-stored object, null until stored. */
    inline fun <reified T : Any> kJson(key: String) = JsonProp(this, key, T::class.java)

    /**
     * A JSON-stored object. A non-null property reads a fresh no-arg instance until a value is
     * stored; a nullable one reads null.
     */
    inline fun <reified T : Any> classProp(key: String) = ClassProp(this, key, T::class.java)

    class JsonProp<T : Any>(private val prefs: BasePreferences, private val key: String, private val cls: Class<T>) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? =
            prefs.moshi.fromJson(prefs.preferences.getString(key, null), cls)

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            prefs.preferences.edit().putString(key, prefs.moshi.toJson(value)).apply()
        }
    }

    class ClassProp<T : Any>(@PublishedApi internal val prefs: BasePreferences, @PublishedApi internal val key: String, @PublishedApi internal val cls: Class<T>) {
        @PublishedApi
        internal fun stored(): T? = prefs.moshi.fromJson(prefs.preferences.getString(key, null), cls)

        /**
         * "null is R" tests whether the property's declared type is nullable. Example: for a
         * Settings? property an absent key gives null, while for a Settings property it gives a
         * new Settings(), which needs a no-arg constructor.
         */
        inline operator fun <reified R : T?> getValue(thisRef: Any?, property: KProperty<*>): R =
            (stored() ?: if (null is R) null else cls.getDeclaredConstructor().newInstance()) as R

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            // Writing null stores an empty string, which later reads as absent.
            prefs.preferences.edit().putString(key, prefs.moshi.toJson(value)).apply()
        }
    }
}
