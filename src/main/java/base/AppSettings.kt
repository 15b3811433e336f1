package base

import android.content.Context
import com.telvavik.deliveryguru.R

/** Build-time switches of the app, read from resources. */
class AppSettings(private val context: Context) {
    /** Whether checkout treats a closed region as "no delivery now". */
    fun isScheduleCheckEnabled() = context.resources.getBoolean(R.bool.schedule_check_enabled)
}
