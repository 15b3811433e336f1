package app.callbacks

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import network.Api

/** The notifications calls and whether any notification is unread. */
class NotificationRepository(val api: Api, val authRepository: AuthRepository) {

    /** Emits [hasUnread] now and on every change. */
    val unreadChanges: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    var hasUnread: Boolean
        get() = unreadChanges.value ?: false
        set(value) = unreadChanges.onNext(value)

    /** Reloads the list to learn whether something is unread; signed-out users have nothing unread. */
    fun checkUnread(): Completable =
        if (!authRepository.isAuthorized()) Completable.fromAction { hasUnread = false }
        else api.loadNotifications().doOnSuccess { list -> hasUnread = list.any { it.unread } }.ignoreElement()
}
