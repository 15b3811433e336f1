// Stand-in for Mapbox common's BatteryMonitorObserver.
package com.mapbox.common

import com.mapbox.bindgen.Expected

fun interface BatteryMonitorObserver {
    fun onBatteryUpdate(batteryInfo: Expected<*, *>?)
}
