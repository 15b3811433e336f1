/*
 * An extension on Activity that asks ConnectivityManager for the capabilities of the active
 * network and returns true only when they include internet. Otherwise it shows a titled dialog
 * with an empty OK action.
 */
package com.bumptech.glide

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.telvavik.deliveryguru.R
import dialogs.DialogBuilder
import dialogs.DialogManager

/** False, with a "no connection" dialog, when the device has no internet connection. */
fun Activity.checkConnection(dialogManager: DialogManager): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The capabilities can be null, for example when there is no active network. That case also
    // falls through to the dialog.
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
    if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return true
    val dialog = DialogBuilder(this, getString(R.string.connection_error_title), getString(R.string.connection_error_message))
    dialog.addButton(R.string.ok) {}
    dialogManager.show(dialog.build())
    return false
}
