// Stand-in for Mapbox common's AndroidBatteryMonitor (obfuscated static helper a, posted by DispatchTask kind 20).
package com.mapbox.common.battery

import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver

object AndroidBatteryMonitor {
    fun a(observer: BatteryMonitorObserver, batteryInfo: Expected<*, *>?) = observer.onBatteryUpdate(batteryInfo)
}
