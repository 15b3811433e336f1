/*
 * Puts the number unencoded after "tel:" in an ACTION_DIAL intent and starts it through an
 * ActivityLauncher built for the given activity.
 */
package com.telvavik.deliveryguru.utils

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import launchers.ActivityLauncher

object PhoneUtils {
    /** Opens the dialler with the number filled in; the user places the call. A device without one logs it. */
    fun call(activity: ComponentActivity, phone: String) {
        ActivityLauncher(activity).launch(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
