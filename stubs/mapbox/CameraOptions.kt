// Stand-in for the Mapbox Maps SDK's CameraOptions: the camera values to change; null keeps the current one.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * Holds only center, padding and zoom, while Mapbox's CameraOptions also carries anchor, bearing
 * and pitch.
 */
class CameraOptions private constructor(val center: Point?, val padding: EdgeInsets?, val zoom: Double?) {

    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var zoom: Double? = null

        fun center(center: Point?) = apply { this.center = center }

        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }

        fun zoom(zoom: Double?) = apply { this.zoom = zoom }

        fun build() = CameraOptions(center, padding, zoom)
    }
}
