package app.callbacks

import network.Api

/** The notifications calls and whether any notification is unread. */
class NotificationRepository(val api: Api, val authRepository: AuthRepository) {
    @Volatile
    var hasUnread: Boolean = false
}
