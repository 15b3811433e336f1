/*
 * Holds the error that ended a notifications load as a view state; two instances are equal when
 * their errors are equal, and the hash and text come from that error.
 */
package app.notifications

class LoadingErrorState(val e: Throwable) : NotificationsViewState {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LoadingErrorState) {
            return false
        }
        if (e != other.e) {
            return false
        }
        return true
    }

    override fun hashCode(): Int = e.hashCode()

    override fun toString(): String = "LoadingError(e=" + e + ")"
}
