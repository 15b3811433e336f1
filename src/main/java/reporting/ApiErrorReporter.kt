/*
 * Sends a server error both to the log, with its type and HTTP status, and to analytics.
 */
package reporting

import com.telvavik.deliveryguru.utils.AnalyticsTracker
import logging.Logger
import network.ApiException

/** Logs a server error and records it as an analytics event. */
object ApiErrorReporter {
    fun report(e: ApiException) {
        Logger.error(e, "API error ${e.errorType} (HTTP ${e.statusCode})")
        // Only the first error's title is sent, and it is null when the error list is empty.
        AnalyticsTracker.logEvent(
            "api error",
            mapOf("type" to e.errorType.name, "statusCode" to e.statusCode, "title" to e.errors.firstOrNull()?.title),
        )
    }
}
