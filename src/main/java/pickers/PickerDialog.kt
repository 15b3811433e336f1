/*
 * Builds the profile birthday picker in code: a DatePicker capped at the current time and seeded
 * from the profile being edited, plus an OK button whose listener receives the picker content, the
 * activity's value listener and this dialog.
 */
package pickers

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.orders.OrderActionClickListener
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import editprofile.callbacks.EditProfileValueListener
import holders.BirthdayPickerContent

/** Birthday picker of the profile screen; its OK button is OrderActionClickListener mode 3. */
class PickerDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This dialog works only inside EditProfileActivity; any other host makes this cast throw.
        val activity = requireActivity() as EditProfileActivity
        val picker = DatePicker(activity)
        picker.maxDate = System.currentTimeMillis()
        // DatePicker months run from 0 to 11 while monthValue runs from 1 to 12, hence the minus
        // one; for example, March (monthValue 3) becomes 2.
        activity.newProfile.birthday?.let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
        val ok = Button(activity)
        ok.setText(android.R.string.ok)
        ok.setOnClickListener(OrderActionClickListener(BirthdayPickerContent(picker), EditProfileValueListener(activity, 1), this, 3))
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.addView(picker)
        content.addView(ok)
        return AlertDialog.Builder(activity).setView(content).create()
    }
}
