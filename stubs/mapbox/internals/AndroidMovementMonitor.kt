// Stand-in for Mapbox common's AndroidMovementMonitor (obfuscated static helper a, posted by DispatchTask kind 21).
package com.mapbox.common.movement

import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver

object AndroidMovementMonitor {
    fun a(observer: MovementModeObserver, info: MovementInfo?) = observer.onMovementInfoChanged(info)
}
