// Stand-in for Mapbox common's LifecycleUtils (obfuscated static helper c, posted by DispatchTask kind 19).
package com.mapbox.common

import callbacks.LifecycleCallback

object LifecycleUtils {
    fun c(callback: LifecycleCallback, state: LifecycleState?) = callback.run(state)
}
