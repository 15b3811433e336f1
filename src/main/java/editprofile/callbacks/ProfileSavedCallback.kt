package editprofile.callbacks

import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.ui.editprofile.EditProfilePresenter

class ProfileSavedCallback(val presenter: EditProfilePresenter, val fieldsRequired: Boolean, val profile: Profile) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val view = presenter.view as EditProfileView
        view.hideProgress()
        view.onProfileSaved(p1 as Profile, fieldsRequired)
    }
}
