/*
 * A no-argument callback that, on invoke, has the edit-profile screen's presenter delete the
 * account.
 */
package editprofile.callbacks

import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity

/** Kind 4: the delete-account dialog was confirmed. */
class EditProfileAction(val activity: EditProfileActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.getPresenter().deleteAccount()
    }
}
