package app.notifications

/** What the notifications screen shows. */
sealed interface NotificationsViewState
