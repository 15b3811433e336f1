// Stand-in for the Mapbox Maps SDK's OnCameraChangeListener.
package com.mapbox.maps

fun interface OnCameraChangeListener {
    fun onCameraChanged(cameraState: CameraState)
}
