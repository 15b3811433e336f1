package notifications

/** How the notifications screen was opened (extra PARAM_NAVIGATION_MODE). */
enum class NotificationsState { DRAWER, BACK, BOTTOM_SHEET }
