package com.telvavik.deliveryguru.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object PhoneUtils {
    /** Opens the dialler with the number filled in; the user places the call. */
    fun call(activity: Activity, phone: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
