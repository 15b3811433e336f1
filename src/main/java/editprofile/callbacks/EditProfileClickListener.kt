/*
 * Handles two clicks on the profile editing screen, chosen by kind. Kind 0 validates the edited
 * profile and saves it; any other kind shows a confirmation dialog. Validation reads newProfile
 * and the profile settings from the activity and marks errors on the matching input layouts. It
 * then either refreshes the save button or builds a request through the presenter's
 * profileRepository. The save runs as an RxJava Single on the io scheduler, and its result is
 * observed on the main thread. The success and error callbacks both receive the presenter, the
 * fields-required flag and the profile.
 */
package editprofile.callbacks

import android.view.View
import app.callbacks.ActionConsumer
import repository.BrandsRepository as DeviceUtils
import app.callbacks.ProfileRepositoryCallback
import com.google.android.material.textfield.TextInputLayout
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import dialogs.ButtonsOrientation
import dialogs.DialogBuilder
import dialogs.DialogManager
import app.notifications.DismissAction as CallbackAction
import app.callbacks.ActionConsumer as ConsumerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.regex.Pattern

/**
 * kind selects the branch in onClick: 0 runs validation and save, and every other value opens the
 * dialog.
 */
class EditProfileClickListener(
    val activity: EditProfileActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity2 = activity
                // z records whether any check failed. It is never reset, so all later checks still
                // run and every failing field gets its error before the save is skipped.
                var z = false
                var emailMissing = false
                if (activity2.isFieldsRequired()) {
                    activity2.getDeviceUtils()
                    // Email counts as missing only when fields are required, the settings require
                    // email, and the stored email has length 0.
                    emailMissing = activity2.getDeviceUtils().getProfileSettings().emailRequired && activity2.newProfile.email.length == 0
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
                    // The birthday check follows the same gate as the email one: it runs only when
                    // fields are required and the settings require a birthday, and it fails when
                    // the stored birthday is null.
                    if (activity2.getDeviceUtils().getProfileSettings().birthdayRequired && activity2.newProfile.birthday == null) {
                        activity2.birthdayErrorShown = true
                        (activity2.binding.birthdayLayout as TextInputLayout).setError(activity2.getString(R.string.bg_profile_address_missing_email))
                        z = true
                    }
                }
                if (activity2.isFieldsRequired()) {
                    activity2.getDeviceUtils()
                    // The gender check uses the same gate and fails when gender is null.
                    if (activity2.getDeviceUtils().getProfileSettings().genderRequired && activity2.newProfile.gender == null) {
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
                    // The flag is read once here and passed to both callbacks, so they see the
                    // value from the moment the save began.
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
                    // The saveProfile call is wrapped by withApiErrors. doOnSuccess then runs
                    // ProfileRepositoryCallback before the result reaches the subscribers, and
                    // withErrorHandling applies under the "profile" label.
                    val source = com.bumptech.glide.AppHelpers.withApiErrors(repository.api.saveProfile(request))
                    val single = repository.withErrorHandling(
                        source.doOnSuccess(ActionConsumer(25, ProfileRepositoryCallback(repository, 0))),
                        "profile"
                    ).subscribeOn(Schedulers.io())
                    val scheduler = AndroidSchedulers.mainThread()
                    // subscribeOn keeps the network call off the main thread, while observeOn
                    // delivers the success or error callback on the main thread.
                    val observer = single.observeOn(scheduler).subscribe(
                        ConsumerAdapter(4, ProfileSavedCallback(authConstraint, authConstraint2, profile)),
                        ConsumerAdapter(5, ProfileSaveErrorCallback(authConstraint, authConstraint2, 0))
                    )
                    // The subscription is disposed together with the presenter's disposables.
                    authConstraint.disposables.add(observer)
                }
            }
            else -> {
                val activity2 = activity
                val dialogManager = activity2.dialogManager
                // The dialog stacks its buttons vertically. The first button runs
                // EditProfileAction with kind 4 on the activity, and the second runs
                // CallbackAction with kind 9.
                val builder = DialogBuilder(activity2, null, null, 2131165420, 54)
                builder.buttonsOrientation = ButtonsOrientation.VERTICAL
                builder.setTitle(2131886272)
                builder.setMessage(2131886271)
                builder.addButton(2131886270, EditProfileAction(activity2, 4))
                builder.addButton(2131886292, CallbackAction(9))
                // The built dialog is shown through the activity's dialogManager rather than
                // directly.
                DialogManager.show(dialogManager, builder.build())
            }
        }
    }
}
