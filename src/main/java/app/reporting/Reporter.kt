/*
 * Writes one error log line and one analytics event with no parameters for each failure.
 */
package app.reporting

import com.telvavik.deliveryguru.utils.AnalyticsTracker
import logging.Logger

/** Records a failed geozone check; the caller carries on as if the point were outside every zone. */
object Reporter {
    fun notifyFailure() {
        Logger.e("Geozone check failed")
        AnalyticsTracker.logEvent("geozone check failed", null)
    }
}
