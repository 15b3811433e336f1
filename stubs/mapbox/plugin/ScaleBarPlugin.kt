// Stand-in for the Mapbox scale-bar plugin: holds its setting; nothing is drawn.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView

class ScaleBarPlugin {
    var enabled: Boolean = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = scaleBarPlugin
