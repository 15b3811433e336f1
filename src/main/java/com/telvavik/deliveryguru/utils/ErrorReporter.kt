/*
 * Logs a server warning under the tag ErrorReporter and sends the code, status, title and
 * description to AnalyticsTracker as an "api warning" event.
 */
package com.telvavik.deliveryguru.utils

import android.util.Log

/** Reports warnings the server attaches to an otherwise successful response. */
object ErrorReporter {
    fun reportWarning(code: String, statusCode: Int, title: String, description: String) {
        Log.w("ErrorReporter", "warning $code ($statusCode): $title - $description")
        AnalyticsTracker.logEvent(
            "api warning",
            mapOf("code" to code, "statusCode" to statusCode, "title" to title, "description" to description)
        )
    }
}
