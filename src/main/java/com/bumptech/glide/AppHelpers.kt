/*
 * Wraps Rx server calls so that any failure is replaced by the error ApiClient.mapError builds
 * from it with the app's Gson. It also checks that an address is chosen before a flow goes on, and
 * otherwise shows a one-button dialog.
 */
package com.bumptech.glide

import android.app.Activity
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.utils.AppPreferences
import dialogs.DialogBuilder
import dialogs.DialogManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import network.ApiClient

/** App-level helpers: server calls whose errors become ApiException, and the address check. */
object AppHelpers {
    /**
     * Only the error path changes: a success passes through untouched, and the mapped error is
     * emitted downstream in place of the original.
     */
    @JvmStatic
    fun <T : Any> withApiErrors(call: Single<T>): Single<T> =
        call.onErrorResumeNext { Single.error(ApiClient.mapError(it, App.instance.appComponent.gson())) }

    @JvmStatic
    fun withApiErrors(call: Completable): Completable =
        call.onErrorResumeNext { Completable.error(ApiClient.mapError(it, App.instance.appComponent.gson())) }

    /** True when a delivery address or pickup point is chosen; otherwise tells the user to choose one. */
    @JvmStatic
    fun checkAddress(activity: Activity, dm: DialogManager): Boolean {
        // On false, the caller must stop its flow itself, because the dialog's OK action is empty.
        if (AppPreferences.addressSelected) return true
        val dialog = DialogBuilder(activity, activity.getString(R.string.repeat_order_address_error))
        dialog.addButton(R.string.ok) {}
        dm.show(dialog.build())
        return false
    }
}
