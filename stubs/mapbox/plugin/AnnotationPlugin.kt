// Stand-in for the Mapbox annotation plugin: the MapView's factory of annotation managers (see generated/).
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView

class AnnotationPlugin

val MapView.annotations: AnnotationPlugin
    get() = annotationPlugin
