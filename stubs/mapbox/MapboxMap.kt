// Stand-in for the Mapbox Maps SDK's MapboxMap: camera state, style loading and gesture settings, with no renderer behind them.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import app.gestures.GesturesPluginImpl
import app.gestures.settings.GesturesSettings
import com.mapbox.geojson.Point

class MapboxMap {

    private val cameraListeners = ArrayList<OnCameraChangeListener>()

    @JvmField
    val gestures = GesturesPluginImpl()

    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0)
        private set

    val mainHandler = Handler(Looper.getMainLooper())

    /** Like the real map, the style arrives later: [onLoaded] runs on the main looper, not inside this call. */
    fun loadStyleUri(styleUri: String, onLoaded: Style.OnStyleLoaded) {
        mainHandler.post {
            onLoaded.onStyleLoaded(Style(styleUri))
        }
    }

    fun gesturesPlugin(block: GesturesSettings.() -> Unit) {
        gestures.internalSettings = gestures.internalSettings.copy().apply(block)
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraListeners.add(listener)
    }

    /** Options left null keep the current value; every change is reported to the camera listeners. */
    fun setCamera(options: CameraOptions) {
        cameraState = CameraState(
            options.center ?: cameraState.center,
            options.padding ?: cameraState.padding,
            options.zoom ?: cameraState.zoom
        )
        cameraListeners.toList().forEach { it.onCameraChanged(cameraState) }
    }
}
