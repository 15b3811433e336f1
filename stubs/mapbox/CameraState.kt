// Stand-in for the Mapbox Maps SDK's CameraState.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * Lacks the bearing and pitch that Mapbox's CameraState also carries.
 */
data class CameraState(val center: Point, val padding: EdgeInsets, val zoom: Double)
