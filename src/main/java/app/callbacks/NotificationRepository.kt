/*
 * Keeps the unread flag from the last check, so other code can read it without making a request.
 */
package app.callbacks

import io.reactivex.rxjava3.core.Single
import network.Api

/** The notifications calls and whether any notification is unread. */
class NotificationRepository(val api: Api, val authRepository: AuthRepository) {
    /**
     * Volatile because doOnSuccess writes it on whatever thread the Single emits on.
     */
    @Volatile
    var hasUnread: Boolean = false

    /** Asks the server whether any notification is unread and keeps the answer; signed out, nothing is. */
    fun checkUnread(): Single<Boolean> =
        (if (authRepository.isAuthorized()) api.loadNotifications().map { list -> list.any { it.unread } } else Single.just(false))
            .doOnSuccess { hasUnread = it }
}
