// Stand-in for the Mapbox Maps SDK's MapView: a plain FrameLayout that holds a MapboxMap and its plugins; it draws no map.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mapboxMap = MapboxMap()

    val annotationPlugin = AnnotationPlugin()

    val scaleBarPlugin = ScaleBarPlugin()

    /** The deprecated `getMapboxMap()` under the JVM name the callers use. */
    fun getMapboxMapDeprecated(): MapboxMap = mapboxMap
}
