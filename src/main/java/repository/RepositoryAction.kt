/*
 * Clears the notification repository's unread flag when run; any kind other than 3 throws
 * IllegalStateException.
 */
package repository

import app.callbacks.NotificationRepository
import io.reactivex.rxjava3.functions.Action

/** Steps after a repository call; kind 3: all notifications were marked read. */
class RepositoryAction(val kind: Int, val repository: NotificationRepository) : Action {
    override fun run() {
        check(kind == 3) { "No repository action of kind $kind" }
        repository.hasUnread = false
    }
}
