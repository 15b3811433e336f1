package editprofile.callbacks

import android.view.View
import app.callbacks.ActionConsumer
import app.callbacks.DeviceUtils
import app.callbacks.ProfileRepositoryCallback
import com.google.android.material.textfield.TextInputLayout
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import dialogs.ButtonsOrientation
import dialogs.DialogBuilder
import dialogs.DialogManager
import notifications.CallbackAction
import rx.ConsumerAdapter
import java.util.regex.Pattern

class EditProfileClickListener(
    val activity: EditProfileActivity,
    val kind: Int
) : View.OnClickListener {
    /**
     * Kind 0 validates and saves the profile. Every other kind shows the dialog.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity2 = activity
                // z records whether any check failed. All checks run, so every failing field shows
                // its error at once.
                var z = false
                var emailMissing = false
                // Required-field checks run only when isFieldsRequired() is true. The email format
                // check below always runs.
                if (activity2.isFieldsRequired()) {
                    activity2.getDeviceUtils()
                    emailMissing = DeviceUtils.getProfileSettings().emailRequired && activity2.newProfile.email.length == 0
                }
                if (emailMissing) {
                    activity2.emailErrorShown = true
                    (activity2.binding.emailLayout as TextInputLayout).setError(activity2.getString(R.string.bg_profile_address_missing_email))
                    z = true
                } else if ((activity2.newProfile.email.length != 0 &&
                            !Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Z0-9a-z]{1,50}$").matcher(activity2.newProfile.email).matches()) ||
                    (activity2.newProfile.email.length == 0 && activity2.binding.emailSubscriptionCheckbox.isChecked())
                ) {
                    activity2.emailErrorShown = true
                    (activity2.binding.emailLayout as TextInputLayout).setError(activity2.getString(R.string.bg_profile_address_invalid_email))
                    z = true
                }
                if (activity2.isFieldsRequired()) {
                    activity2.getDeviceUtils()
                    if (DeviceUtils.getProfileSettings().birthdayRequired && activity2.newProfile.birthday == null) {
                        activity2.birthdayErrorShown = true
                        (activity2.binding.birthdayLayout as TextInputLayout).setError(activity2.getString(R.string.bg_profile_address_missing_email))
                        z = true
                    }
                }
                if (activity2.isFieldsRequired()) {
                    activity2.getDeviceUtils()
                    if (DeviceUtils.getProfileSettings().genderRequired && activity2.newProfile.gender == null) {
                        (activity2.binding.genderLayout as TextInputLayout).setError(activity2.getString(R.string.bg_profile_address_missing_email))
                        z = true
                    }
                }
                // If any check failed, only the save button state is refreshed and no request is
                // sent.
                if (z) {
                    activity2.updateSaveButtonState()
                } else {
                    val authConstraint = activity2.getPresenter()
                    // isFieldsRequired() is read once at click time and the same value is given to
                    // both result callbacks.
                    val authConstraint2 = activity2.isFieldsRequired()
                    val profile = activity2.newProfile
                    (authConstraint.view as EditProfileView).showProgress()
                    val repository = authConstraint.profileRepository
                    val request = SaveProfileRequest(
                        profile.name,
                        profile.email,
                        profile.birthday,
                        profile.gender,
                        profile.emailSubscriptionEnabled,
                        profile.smsSubscriptionEnabled
                    )
                    val source = com.bumptech.glide.d_2.U(repository.api.saveProfile(request))
                    val single = repository.withErrorHandling(
                        H7.b_2(source, ActionConsumer(25, ProfileRepositoryCallback(repository, 0)), 1),
                        "profile"
                    ).f(P7.f_2.b)
                    val scheduler = v7.b_2.a()
                    val observer = C7.d_2(
                        ConsumerAdapter(4, ProfileSavedCallback(authConstraint, authConstraint2, profile)),
                        1,
                        ConsumerAdapter(5, ProfileSaveErrorCallback(authConstraint, authConstraint2, 0))
                    )
                    // A failure inside the subscription is rethrown as a NullPointerException.
                    try {
                        single.d(H7.f_2(observer, scheduler))
                    } catch (e: NullPointerException) {
                        throw e
                    } catch (e: Throwable) {
                        throw x0.a_2.e(e, "subscribeActual failed", e)
                    }
                    // This runs only after d() returns, so if subscribing throws, the observer is
                    // never added.
                    authConstraint.disposables.a(observer)
                }
            }
            else -> {
                val activity2 = activity
                val dialogManager = activity2.getDialogManager()
                val builder = DialogBuilder(activity2, null, null, 2131165420, 54)
                // Buttons are stacked vertically. The first one runs EditProfileAction with kind
                // 4.
                builder.buttonsOrientation = ButtonsOrientation.VERTICAL
                builder.setTitle(2131886272)
                builder.setMessage(2131886271)
                builder.addButton(2131886270, EditProfileAction(activity2, 4))
                builder.addButton(2131886292, CallbackAction(9))
                DialogManager.show(dialogManager, builder.build())
            }
        }
    }
}
