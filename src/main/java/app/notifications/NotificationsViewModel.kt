/*
 * Builds the notifications screen's state from two RxJava inputs: the auth flag and a refresh
 * trigger. Each new combination starts a fresh load and drops the one in flight. Every emitted
 * state, LOADING included, also fires a mark-all-read request through NotificationsAuthCheck kind
 * 1. The stream is exposed as a StateFlow that starts on LOADING and stops its upstream five
 * seconds after the last collector leaves.
 */
package app.notifications

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.utils.AppSchedulers
import combiners.Combiner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx3.asFlow
import app.callbacks.ActionConsumer
import permissions.NotificationChecker
import io.reactivex.rxjava3.core.Observable as ObservableStream
import app.callbacks.AuthRepository
import app.callbacks.NotificationRepository
import io.reactivex.rxjava3.subjects.BehaviorSubject as ValueSubject

class NotificationsViewModel(
    val notificationRepository: NotificationRepository,
    authRepository: AuthRepository,
    val appSchedulers: AppSchedulers,
) : BaseViewModel() {
    /**
     * Starts with a value so combineLatest can emit as soon as the auth flag does; each onNext
     * forces a reload.
     */
    val refreshSignal: ValueSubject<Unit> = ValueSubject.createDefault(Unit)
    val notificationsState: StateFlow<NotificationsViewState>
    /** True while the app's notifications are off; the screen refreshes it on resume. */
    val notificationsDisabled = MutableStateFlow(false)

    val hasUnreadNotifications: Boolean
        get() = notificationRepository.hasUnread

    init {
        val authorizedSubject = authRepository.authorizedSubject
        val combiner = Combiner(5)
        val combined = ObservableStream.combineLatest(
            authorizedSubject,
            refreshSignal,
            ActionConsumer(25, combiner),
        )
        val authCheck = NotificationsAuthCheck(this, 0)
        @Suppress("UNCHECKED_CAST")
        val switched = combined.switchMap { authCheck(it) as ObservableStream<NotificationsViewState> }
        val stateAction = NotificationsAuthCheck(this, 1)
        val observed = switched.doOnNext { stateAction(it) }
        notificationsState = observed.asFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), NotificationsStates.LOADING)
        refreshNotificationsDisabled()
    }

    fun refreshNotificationsDisabled() {
        val app: App = App.instance
        // Read from the app-wide instance, so each call reflects the current system setting rather
        // than anything cached here.
        notificationsDisabled.value = !NotificationChecker(app).areEnabled()
    }

    /** Deletes every notification on the server, then loads the (empty) list again. */
    fun clear() {
        // On success the refresh signal reloads the list; errors go to the shared error callback.
        disposables.add(com.bumptech.glide.AppHelpers.withApiErrors(notificationRepository.api.clearNotifications())
            .subscribeOn(appSchedulers.io())
            .subscribe({ refreshSignal.onNext(Unit) }, com.mapbox.maps.module.telemetry.SmallCallbacks(4)))
    }
}
