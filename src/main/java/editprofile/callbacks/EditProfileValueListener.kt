/*
 * Applies a value the user picked to the edited profile. Kind 0 takes an Int choice and sets the
 * gender; any other kind takes a LocalDateTime and sets the birthday. Both branches replace
 * newProfile with a copy, refresh the save button and return Unit.
 */
package editprofile.callbacks

import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.telvavik.deliveryguru.data.api.models.Gender
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import java.time.LocalDateTime

class EditProfileValueListener(
    val activity: EditProfileActivity,
    val kind: Int
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        val result = when (kind) {
            0 -> {
                val value = p1 as Int
                val this_ = activity
                // Only index 0 maps to MALE; any other index, such as 1 or 5, gives FEMALE.
                val gender = if (value == 0) Gender.MALE else Gender.FEMALE
                this_.newProfile = this_.newProfile.copy(gender = gender)
                (this_.binding.genderInput as AppCompatEditText).setText(this_.getGenderTitle(gender))
                (this_.binding.genderLayout as TextInputLayout).setError(null)
                this_.updateSaveButtonState()
                Unit
            }
            else -> {
                val time = p1 as LocalDateTime
                val this_ = activity
                this_.newProfile = this_.newProfile.copy(birthday = time)
                this_.updateSaveButtonState()
                // showBirthday receives the same value that was just stored in the profile.
                this_.showBirthday(time)
                Unit
            }
        }
        return result
    }
}
