// Stand-in for Mapbox common's LifecycleMonitorAndroid (obfuscated static helper b, posted by DispatchTask kind 18).
package com.mapbox.common

import callbacks.LifecycleCallback

object LifecycleMonitorAndroid {
    /** The monitor's map keeps each observer's last state: [entry] takes the new state, and its observer hears of it. */
    fun b(entry: MutableMap.MutableEntry<*, LifecycleState?>, state: LifecycleState?) {
        entry.setValue(state)
        (entry.key as? LifecycleCallback)?.run(state)
    }
}
