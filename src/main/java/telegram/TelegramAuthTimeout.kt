/*
 * A coroutine body that waits out what remains of the sign-in window and then fails the shared
 * view model.
 */
package telegram

import androidx.lifecycle.ViewModelProvider
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Gives telegram TIMEOUT_MS from the first start (kept across recreation); a sign-in still pending then fails. */
class TelegramAuthTimeout(val activity: TelegramAuthActivity, val cont: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The remaining time is counted from the activity's startTime. For example, when the
        // activity is recreated 30 s in, it waits 90 s, and past 120 s the negative delay returns
        // at once.
        delay(TIMEOUT_MS - (System.currentTimeMillis() - activity.startTime))
        ViewModelProvider(activity)[TelegramAuthViewModel::class.java].finish(false)
    }

    companion object {
        const val TIMEOUT_MS = 120_000L
    }
}
