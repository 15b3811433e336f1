// Stand-in for Mapbox common's MovementModeObserver.
package com.mapbox.common

fun interface MovementModeObserver {
    fun onMovementInfoChanged(info: MovementInfo?)
}
