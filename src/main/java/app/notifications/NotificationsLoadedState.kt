/*
 * Carries the loaded notification list as a view state. Equality and hash follow the list's
 * contents, so a reload that returns an equal list equals the earlier state, and a StateFlow
 * treats that as no change.
 */
package app.notifications

class NotificationsLoadedState(val notifications: List<Any?>) : NotificationsViewState {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NotificationsLoadedState) {
            return false
        }
        if (notifications != other.notifications) {
            return false
        }
        return true
    }

    override fun hashCode(): Int = notifications.hashCode()

    override fun toString(): String = "NotificationsLoaded(notifications=" + notifications + ")"
}
