/*
 * Injection and view-model creation for the sign-in and profile screens. injectAuth fills
 * AuthActivity and EditProfileActivity and returns true when it claims the target, or false so
 * that AppComponent tries the next group. authViewModel builds TelegramAuthViewModel for its class
 * and returns null for any other class.
 */
package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import authflow.AuthPresenter
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfilePresenter
import launchers.ActivityLauncher
import telegram.TelegramAuthViewModel

/** Sign-in and profile screens. AuthActivity is asked twice (context listener 19 and BaseActivity) and set once. */
internal fun AppComponent.injectAuth(target: Any): Boolean {
    // The AuthActivity branch is guarded by injected, so a repeat call changes nothing and still
    // returns true. EditProfileActivity has no guard and gets a new, attached presenter on each
    // call.
    when (target) {
        is AuthActivity -> if (!target.injected) {
            target.brandsRepository = brandsRepository
            target.activityLauncher = ActivityLauncher(target)
            target.presenter = AuthPresenter(brandsRepository, authRepository, telegramRepository, profileRepository)
            target.presenter.attachView(target)
            target.injected = true
        }
        is EditProfileActivity -> {
            target.brandsRepository = brandsRepository
            // The presenter is created before attachView, and attachView receives the activity
            // itself.
            target.profilePresenter = EditProfilePresenter(profileRepository, authRepository)
            target.profilePresenter.attachView(target)
        }
        else -> return false
    }
    return true
}

internal fun AppComponent.authViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? =
    if (cls == TelegramAuthViewModel::class.java) TelegramAuthViewModel(telegramRepository) else null
