// Stand-in for the Mapbox gestures plugin's GesturesSettings (renamed internal).
package app.gestures.settings

import com.mapbox.maps.ScreenCoordinate

data class GesturesSettings(
    var rotateEnabled: Boolean,
    var pinchToZoomEnabled: Boolean,
    var scrollEnabled: Boolean,
    var simultaneousRotateAndPinchToZoomEnabled: Boolean,
    var pitchEnabled: Boolean,
    var scrollMode: ScrollMode,
    var doubleTapToZoomInEnabled: Boolean,
    var doubleTouchToZoomOutEnabled: Boolean,
    var quickZoomEnabled: Boolean,
    var focalPoint: ScreenCoordinate?,
    var pinchToZoomDecelerationEnabled: Boolean,
    var rotateDecelerationEnabled: Boolean,
    var scrollDecelerationEnabled: Boolean,
    var increaseRotateThresholdWhenPinchingToZoom: Boolean,
    var increasePinchToZoomThresholdWhenRotating: Boolean,
    var zoomAnimationAmount: Float,
    var pinchScrollEnabled: Boolean,
)
