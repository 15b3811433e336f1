// Stand-in for the Mapbox annotation plugin's PolygonAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolygonAnnotationManager : AnnotationManager<PolygonAnnotation, PolygonAnnotationOptions>()

/**
 * Unlike Mapbox, this ignores the plugin it is called on.
 */
fun AnnotationPlugin.createPolygonAnnotationManager() = PolygonAnnotationManager()
