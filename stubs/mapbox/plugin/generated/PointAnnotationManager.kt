// Stand-in for the Mapbox annotation plugin's PointAnnotationManager: its layer settings are held, and taps reach the click listeners.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

/**
 * Taps arrive only through calls to click, while Mapbox's manager finds the tapped annotation
 * itself from touches on the map.
 */
class PointAnnotationManager : AnnotationManager<PointAnnotation, PointAnnotationOptions>() {

    var iconAllowOverlap: Boolean? = null

    var iconIgnorePlacement: Boolean? = null

    val clickListeners = ArrayList<OnPointAnnotationClickListener>()

    fun addClickListener(listener: OnPointAnnotationClickListener): Boolean = clickListeners.add(listener)

    /** A tap on [annotation]: listeners are asked in order until one consumes it. */
    fun click(annotation: PointAnnotation): Boolean = clickListeners.toList().any { it.onAnnotationClick(annotation) }
}

fun AnnotationPlugin.createPointAnnotationManager() = PointAnnotationManager()
