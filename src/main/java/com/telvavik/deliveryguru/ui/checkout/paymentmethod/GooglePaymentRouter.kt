/*
 * On subscription, answers whether a launch intent exists for one fixed package. The
 * package-manager lookup is wrapped in a Single, so callers choose the thread it runs on.
 */
package com.telvavik.deliveryguru.ui.checkout.paymentmethod

import android.content.Context
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject

/** Google Pay availability: this build has no Google Pay client, so it is ready only where the wallet app is installed. */
class GooglePaymentRouter @Inject constructor(private val context: Context) {
    fun isReadyToPay(): Single<Boolean> =
        Single.fromCallable { context.packageManager.getLaunchIntentForPackage("com.google.android.apps.walletnfcrel") != null }
}
