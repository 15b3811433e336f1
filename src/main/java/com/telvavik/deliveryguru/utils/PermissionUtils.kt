/*
 * Checks runtime permissions against the application context from App.instance, so no activity is
 * needed; isPermissionGranted runs the same check.
 */
package com.telvavik.deliveryguru.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.telvavik.deliveryguru.App

object PermissionUtils {
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(App.instance, permission) == PackageManager.PERMISSION_GRANTED

    fun isPermissionGranted(permission: String): Boolean = hasPermission(permission)
}
