package com.telvavik.deliveryguru.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.Log2

object PhoneUtils {
    /** Opens the dialler with the number filled in; the user places the call. A device without one logs it. */
    fun call(activity: Activity, phone: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (e: ActivityNotFoundException) {
            Log2.error(e)
        }
    }
}
