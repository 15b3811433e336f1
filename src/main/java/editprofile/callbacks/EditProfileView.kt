/*
 * The calls an edit-profile presenter makes on its screen: progress, errors, the loaded profile, a
 * finished save and logout.
 */
package editprofile.callbacks

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.Profile

interface EditProfileView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun showError(e: Throwable)
    fun showProfile(profile: Profile)
    fun onProfileSaved(profile: Profile, fieldsRequired: Boolean)
    fun onLoggedOut()
}
