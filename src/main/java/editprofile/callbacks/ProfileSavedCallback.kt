/*
 * Handles a successful save by hiding progress and passing the result, which must be a Profile,
 * together with fieldsRequired to the attached view.
 */
package editprofile.callbacks

import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.ui.editprofile.EditProfilePresenter

class ProfileSavedCallback(val presenter: EditProfilePresenter, val fieldsRequired: Boolean, val profile: Profile) : (Any?) -> Unit {
    override fun invoke(saved: Any?) {
        val view = presenter.view!!
        view.hideProgress()
        view.onProfileSaved(saved as Profile, fieldsRequired)
    }
}
