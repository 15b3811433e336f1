package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import base.DrawerViewModel
import com.telvavik.deliveryguru.utils.AppSchedulers

/** WP-ui screens take their dependencies from the app component themselves; no field is injected here. */
internal fun AppComponent.injectUi(target: Any): Boolean = false

internal fun AppComponent.uiViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? =
    if (cls == DrawerViewModel::class.java) DrawerViewModel(regionRepository, AppSchedulers) else null
