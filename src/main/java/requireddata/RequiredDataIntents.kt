/*
 * Builds the intent that opens the profile editing screen with its two flags.
 */
package requireddata

import android.content.Context
import android.content.Intent
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity

/**
 * Example: mask 4 with fieldsRequired false still passes true, and mask 0 passes fieldsRequired as
 * given.
 */
object RequiredDataIntents {
    /**
     * The profile screen asking for the brand's required fields. Bit 4 of mask means fieldsRequired
     * was left out and takes its default, true.
     */
    fun createIntent(context: Context, showActions: Boolean, fieldsRequired: Boolean = true, mask: Int = 0): Intent =
        Intent(context, EditProfileActivity::class.java)
            .putExtra(EditProfileActivity.PARAM_FIELDS_REQUIRED, if (mask and 4 != 0) true else fieldsRequired)
            .putExtra(EditProfileActivity.PARAM_SHOW_ACTIONS, showActions)
}
