// Stand-in for the Mapbox Maps SDK's Style: the loaded style's URI; no layers.
package com.mapbox.maps

class Style(val styleUri: String) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
