// Stand-in for the Mapbox camera-animation plugin's MapAnimationOptions and flyTo.
package com.mapbox.maps.plugin.animation

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

/**
 * Carries only a duration, while Mapbox's options also take an owner, start delay, interpolator
 * and animator listener.
 */
class MapAnimationOptions private constructor(val duration: Long?) {

    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long) = apply { this.duration = duration }

        fun build() = MapAnimationOptions(duration)
    }

    companion object {
        fun mapAnimationOptions(block: Builder.() -> Unit): MapAnimationOptions = Builder().apply(block).build()
    }
}

/** No frames are drawn: the camera lands on [options] when the flight's duration has passed, unless cancelled first. */
fun MapboxMap.flyTo(options: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
    val landing = Runnable { setCamera(options) }
    mainHandler.postDelayed(landing, animationOptions?.duration ?: 0L)
    return Cancelable { mainHandler.removeCallbacks(landing) }
}
