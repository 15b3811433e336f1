package logging

import android.util.Log

/** The app's logger; everything goes to android.util.Log under one tag. */
object Logger {
    private const val TAG = "DeliveryGuru"

    /** printf-style messages, as the callers format them. */
    val tree = Tree()

    class Tree {
        fun error(fmt: String, vararg args: Any?) {
            Log.e(TAG, fmt.format(*args))
        }

        fun warn(t: Throwable) {
            Log.w(TAG, t)
        }
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun logFormat(fmt: String, vararg args: Any?) {
        Log.i(TAG, fmt.format(*args))
    }

    fun d(fmt: String, vararg args: Any?) {
        Log.d(TAG, fmt.format(*args))
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun write(message: String) {
        Log.v(TAG, message)
    }

    fun error(t: Throwable) {
        Log.e(TAG, t.message, t)
    }

    fun error(t: Throwable, message: String) {
        Log.e(TAG, message, t)
    }

    fun logError(t: Throwable) = error(t)
}
