// Stand-in for the Mapbox Maps SDK's ScreenCoordinate (a gesture focal point).
package com.mapbox.maps

data class ScreenCoordinate(val x: Double, val y: Double)
