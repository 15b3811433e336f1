/*
 * Gives typed access to the profile form's views, each found by id under an activity_edit_profile
 * root as the binding is constructed. Every field is non-null, so each id must exist in the
 * layout. Each widget's type must also match its field, or the assignment throws
 * ClassCastException.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.telvavik.deliveryguru.R

class ActivityEditProfileBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.edit_profile_toolbar)
    val nameInput: AppCompatEditText = root.findViewById(R.id.name_input)
    /**
     * Email, birthday and gender each come as a TextInputLayout plus its inner field, so a caller
     * can set hints or errors on the layout and read text from the field; the name has only the
     * field.
     */
    val emailLayout: TextInputLayout = root.findViewById(R.id.email_layout)
    val emailInput: AppCompatEditText = root.findViewById(R.id.email_input)
    val birthdayLayout: TextInputLayout = root.findViewById(R.id.birthday_layout)
    val birthdayInput: AppCompatEditText = root.findViewById(R.id.birthday_input)
    val genderLayout: TextInputLayout = root.findViewById(R.id.gender_layout)
    val genderInput: AppCompatEditText = root.findViewById(R.id.gender_input)
    val emailSubscriptionCheckbox: CheckBox = root.findViewById(R.id.email_subscription_checkbox)
    val saveButton: Button = root.findViewById(R.id.save_button)
    val cardsButton: Button = root.findViewById(R.id.cards_button)
    val bonusPointsButton: Button = root.findViewById(R.id.bonus_points_button)
    val logoutButton: Button = root.findViewById(R.id.logout_button)
    val deleteButton: Button = root.findViewById(R.id.delete_button)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityEditProfileBinding(inflater.inflate(R.layout.activity_edit_profile, null, false))
    }
}
