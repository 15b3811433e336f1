/*
 * Holds the telegram sign-in outcome as LiveData next to the current polling subscription. finish
 * stops the polling and records only the first outcome.
 */
package telegram

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import io.reactivex.rxjava3.disposables.Disposable
import repository.TelegramRepository

/** Telegram sign-in state: null pending, true authorized, false failed or timed out. */
class TelegramAuthViewModel(val telegramRepository: TelegramRepository) : BaseViewModel() {
    val authState = MutableLiveData<Boolean?>()
    /**
     * Starts as an already disposed handle, so finish may run before any polling has begun.
     */
    var pollingHandle: Disposable = Disposable.disposed()

    /** Polling stops at the first final state. */
    fun finish(authorized: Boolean) {
        pollingHandle.dispose()
        // Only the first call sets the state. For example, a timeout that arrives after success
        // keeps true.
        if (authState.value == null) {
            authState.value = authorized
        }
    }
}
