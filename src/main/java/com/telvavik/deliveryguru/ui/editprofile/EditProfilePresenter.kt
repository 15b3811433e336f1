/*
 * Runs the profile screen's network work on the io scheduler and reports back on the main thread.
 * Reports go to the attached view, which may be null, so every callback is guarded. Subscriptions
 * are kept in BasePresenter's disposables.
 */
package com.telvavik.deliveryguru.ui.editprofile

import app.callbacks.AuthRepository
import base.BasePresenter
import editprofile.callbacks.EditProfileView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject
import repository.ProfileRepository

class EditProfilePresenter @Inject constructor(
    val profileRepository: ProfileRepository,
    val authRepository: AuthRepository,
) : BasePresenter<EditProfileView>() {
    fun loadProfile() {
        view?.showProgress()
        // Progress is hidden on both success and error, before the result or the error is shown.
        disposables.add(
            profileRepository.get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.hideProgress(); view?.showProfile(it) }, { view?.hideProgress(); view?.showError(it) }),
        )
    }

    fun logout() {
        authRepository.logout()
        view?.onLoggedOut()
    }

    /** The server deletes the account first; only then the local session ends. */
    fun deleteAccount() {
        view?.showProgress()
        // The delete call is turned into a Single of Unit before the error wrapper is applied. On
        // failure the error is shown and logout is not called.
        disposables.add(
            profileRepository.withErrorHandling(com.bumptech.glide.AppHelpers.withApiErrors(profileRepository.api.deleteProfile()).toSingleDefault(Unit), "profile")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.hideProgress(); logout() }, { view?.hideProgress(); view?.showError(it) }),
        )
    }
}
