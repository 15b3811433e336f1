/*
 * Saves a loaded profile through the repository; a value that is not a Profile fails the cast with
 * ClassCastException.
 */
package app.callbacks

import com.telvavik.deliveryguru.data.api.models.Profile
import repository.ProfileRepository

/** Kind 0: the server's saved profile replaces the cached one. */
class ProfileRepositoryCallback(val repository: ProfileRepository, val kind: Int) : (Any?) -> Unit {
    override fun invoke(profile: Any?) {
        repository.save(profile as Profile)
    }
}
