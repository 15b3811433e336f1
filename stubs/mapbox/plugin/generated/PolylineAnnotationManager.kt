// Stand-in for the Mapbox annotation plugin's PolylineAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolylineAnnotationManager : AnnotationManager<PolylineAnnotation, PolylineAnnotationOptions>()

/**
 * Unlike Mapbox, this ignores the plugin it is called on.
 */
fun AnnotationPlugin.createPolylineAnnotationManager() = PolylineAnnotationManager()
