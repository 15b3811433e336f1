/*
 * Keeps newProfile in step with the name input (kind 0) or the email input (any other kind). After
 * every edit it copies the trimmed text into a new profile and refreshes the save button. Only
 * afterTextChanged does any work; the other two callbacks do nothing for either kind.
 */
package editprofile.callbacks

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity

class EditProfileTextWatcher(
    val activity: EditProfileActivity,
    val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when (kind) {
            0 -> Unit
            else -> Unit
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> Unit
            else -> Unit
        }
    }

    override fun afterTextChanged(s: Editable) {
        when (kind) {
            0 -> {
                val this_ = activity
                val name = (this_.binding.nameInput as AppCompatEditText).getText().toString().trim()
                // newProfile is replaced with a copy rather than changed in place, so the activity
                // holds the latest profile after each keystroke.
                this_.newProfile = this_.newProfile.copy(name = name)
                this_.updateSaveButtonState()
            }
            else -> {
                val this_ = activity
                val oldEmail = this_.newProfile.email
                val email = (this_.binding.emailInput as AppCompatEditText).getText().toString().trim()
                this_.newProfile = this_.newProfile.copy(email = email)
                (this_.binding.emailLayout as TextInputLayout).setError(null)
                this_.emailErrorShown = false
                // The subscription box is unchecked only when the email goes from non-empty to
                // empty, for example when the last character of "a" is deleted. Clearing the field
                // therefore cannot leave the empty-email-with-checked-box state that the save
                // check rejects.
                if (oldEmail.length > 0 && this_.newProfile.email.length == 0) {
                    this_.binding.emailSubscriptionCheckbox.setChecked(false)
                }
                this_.updateSaveButtonState()
            }
        }
    }
}
