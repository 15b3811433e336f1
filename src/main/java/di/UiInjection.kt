/*
 * Does no field injection at all. For view models it makes only DrawerViewModel, created anew on
 * each request with the region repository and AppSchedulers.
 */
package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import base.DrawerViewModel
import com.telvavik.deliveryguru.utils.AppSchedulers

/** The drawer screens read the app component themselves; no drawer screen is field-injected. */
internal fun AppComponent.injectUi(target: Any): Boolean = false

internal fun AppComponent.uiViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? =
    if (cls == DrawerViewModel::class.java) DrawerViewModel(regionRepository, AppSchedulers) else null
