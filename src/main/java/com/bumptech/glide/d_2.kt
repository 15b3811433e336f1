package com.bumptech.glide

import android.app.Activity
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.utils.AppPreferences
import dialogs.DialogBuilder
import dialogs.DialogManager
import di.AppComponent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.Exceptions
import network.ApiClient

/** App-level helpers: the application, its component, and server calls whose errors become ApiException. */
object d_2 {
    @JvmStatic
    fun A(): App = App.instance

    /** Rethrows errors that must not be swallowed (VirtualMachineError, LinkageError, ...). */
    @JvmStatic
    fun T(e: Throwable) = Exceptions.throwIfFatal(e)

    @JvmStatic
    @JvmOverloads
    fun <T : Any> U(call: Single<T>, extra: Any? = null): Single<T> =
        call.onErrorResumeNext { Single.error(ApiClient.mapError(it, A().appComponent.gson())) }

    @JvmStatic
    @JvmOverloads
    fun <T : Any> V(call: Single<T>, extra: Any? = null): Single<T> = U(call, extra)

    @JvmStatic
    @JvmOverloads
    fun <T : Any> X(call: Single<T>, extra: Any? = null): Single<T> = U(call, extra)

    @JvmStatic
    fun W(call: Completable): Completable =
        call.onErrorResumeNext { Completable.error(ApiClient.mapError(it, A().appComponent.gson())) }

    /** True when a delivery address or pickup point is chosen; otherwise tells the user to choose one. */
    @JvmStatic
    fun checkAddress(activity: Activity, dm: DialogManager): Boolean {
        if (AppPreferences.addressSelected) return true
        val dialog = DialogBuilder(activity, activity.getString(R.string.repeat_order_address_error))
        dialog.addButton(R.string.ok) {}
        dm.show(dialog.build())
        return false
    }

    @JvmStatic
    fun componentHolder(): ComponentHolder = ComponentHolder

    object ComponentHolder {
        fun component(): AppComponent = App.instance.appComponent
    }
}
