/*
 * Handles a failed profile save by hiding progress and showing the error on the presenter's view;
 * a null view throws NullPointerException.
 */
package editprofile.callbacks

import com.telvavik.deliveryguru.ui.editprofile.EditProfilePresenter

/** Kind 0: the save failed; the entered values stay for another try. */
class ProfileSaveErrorCallback(val presenter: EditProfilePresenter, val fieldsRequired: Boolean, val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val view = presenter.view!!
        view.hideProgress()
        view.showError(error)
    }
}
