/*
 * Edits the user's profile. The form's inputs copy into newProfile, while savedProfile holds the
 * last loaded or saved version, and Save is enabled only while the two differ and no error flag is
 * set. Loading, logout and deletion go through EditProfilePresenter, which reports back through
 * the EditProfileView methods. showProfile and onProfileSaved reset both copies to the server's
 * profile.
 */
package com.telvavik.deliveryguru.ui.editprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import base.BaseActivity
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.data.api.models.Gender
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.databinding.ActivityEditProfileBinding
import editprofile.callbacks.EditProfileClickListener
import editprofile.callbacks.EditProfileTextWatcher
import editprofile.callbacks.EditProfileValueListener
import editprofile.callbacks.EditProfileView
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import pickers.PickerDialog
import renvetro.ClickDispatcher
import repository.BrandsRepository

/**
 * The profile screen. Started with PARAM_FIELDS_REQUIRED it is the required-data step of sign-in:
 * the brand's required fields are checked and a successful save returns RESULT_OK.
 */
class EditProfileActivity : BaseActivity(), EditProfileView {
    lateinit var binding: ActivityEditProfileBinding
    /**
     * Must be set before onCreate runs, because onCreate calls loadProfile on it.
     */
    internal lateinit var profilePresenter: EditProfilePresenter
    internal lateinit var brandsRepository: BrandsRepository
    /**
     * Holds the form's current values. Each input handler replaces it with a copy, and it is
     * compared with savedProfile by data equality.
     */
    var newProfile = Profile()

    /** The profile as the server has it; Save is enabled only when newProfile differs from it. */
    private var savedProfile = Profile()
    /**
     * When either this flag or birthdayErrorShown is set, updateSaveButtonState keeps Save
     * disabled.
     */
    var emailErrorShown = false
    var birthdayErrorShown = false

    override val titleResId: Int
        get() = R.string.edit_profile_title

    /**
     * False when the extra is absent, so by default the screen is a plain profile editor.
     */
    fun isFieldsRequired(): Boolean = intent.getBooleanExtra(PARAM_FIELDS_REQUIRED, false)

    fun getDeviceUtils(): BrandsRepository = brandsRepository

    fun getPresenter(): EditProfilePresenter = profilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar)
        binding.nameInput.addTextChangedListener(EditProfileTextWatcher(this, 0))
        binding.emailInput.addTextChangedListener(EditProfileTextWatcher(this, 1))
        binding.genderInput.setOnClickListener { pickGender() }
        binding.birthdayInput.setOnClickListener { PickerDialog().show(supportFragmentManager, "birthday") }
        // Checking the box only changes newProfile; nothing is sent until Save.
        binding.emailSubscriptionCheckbox.setOnCheckedChangeListener { _, checked ->
            newProfile = newProfile.copy(emailSubscriptionEnabled = checked)
            updateSaveButtonState()
        }
        binding.saveButton.setOnClickListener(EditProfileClickListener(this, 0))
        binding.deleteButton.setOnClickListener(EditProfileClickListener(this, 1))
        // The profile is the way in to the user's saved cards and bonus history; nothing else starts them.
        binding.cardsButton.setOnClickListener { startActivity(Intent(this, CardsActivity::class.java)) }
        binding.bonusPointsButton.setOnClickListener { startActivity(Intent(this, BonusPointsHistoryActivity::class.java)) }
        // The sign-in step hides log out and delete unless its starter asks for them.
        val actionsVisible = !isFieldsRequired() || intent.getBooleanExtra(PARAM_SHOW_ACTIONS, false)
        binding.logoutButton.visibility = if (actionsVisible) View.VISIBLE else View.GONE
        // Delete copies log out's visibility, so both appear or hide together.
        binding.deleteButton.visibility = binding.logoutButton.visibility
        // Runs before loading, so Save starts disabled while both profiles are the same empty
        // default.
        updateSaveButtonState()
        profilePresenter.loadProfile()
    }

    private fun pickGender() {
        // Builds the dialog rows in Gender.values() order, so the row index passed on matches the
        // enum's position.
        val titles = Gender.values().map { getGenderTitle(it) }.toTypedArray()
        AlertDialog.Builder(this)
            .setItems(titles) { _, which -> EditProfileValueListener(this, 0).invoke(which) }
            .show()
    }

    fun getGenderTitle(gender: Gender): String =
        getString(if (gender == Gender.MALE) R.string.edit_profile_male else R.string.edit_profile_female)

    /**
     * Shows the date only, in the device locale's medium style, and clears any birthday error so
     * Save can be enabled again.
     */
    fun showBirthday(time: LocalDateTime) {
        binding.birthdayInput.setText(time.toLocalDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)))
        binding.birthdayLayout.error = null
        birthdayErrorShown = false
        updateSaveButtonState()
    }

    fun updateSaveButtonState() {
        // Example: after a load both copies are equal, so Save is off. Typing a new name makes
        // newProfile differ and turns Save on, unless an error flag is set.
        binding.saveButton.isEnabled = newProfile != savedProfile && !emailErrorShown && !birthdayErrorShown
    }

    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()

    override fun showError(e: Throwable) {
        dialogManager.showError(e)
    }

    /** Fills the form; newProfile is set first, so the text watchers copy the same values. */
    override fun showProfile(profile: Profile) {
        savedProfile = profile
        newProfile = profile
        binding.nameInput.setText(profile.name)
        binding.emailInput.setText(profile.email)
        binding.emailSubscriptionCheckbox.isChecked = profile.emailSubscriptionEnabled
        // Gender and birthday are written only when present, so a null value leaves whatever the
        // input already shows.
        profile.gender?.let { binding.genderInput.setText(getGenderTitle(it)) }
        profile.birthday?.let { showBirthday(it) }
        // Log out is wired only once a profile has loaded, and the dispatcher is given that
        // profile.
        binding.logoutButton.setOnClickListener(ClickDispatcher(this, 2, profile))
        updateSaveButtonState()
    }

    /**
     * Both copies take the server's answer, which disables Save until the next edit.
     */
    override fun onProfileSaved(profile: Profile, fieldsRequired: Boolean) {
        savedProfile = profile
        newProfile = profile
        if (fieldsRequired) {
            // In the sign-in step a save ends the screen, so the starter receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        updateSaveButtonState()
    }

    override fun onLoggedOut() {
        finish()
    }

    companion object {
        const val PARAM_FIELDS_REQUIRED = "PARAM_FIELDS_REQUIRED"
        const val PARAM_SHOW_ACTIONS = "PARAM_SHOW_ACTIONS"
    }
}
