// Stand-in for the Mapbox annotation plugin's OnPointAnnotationClickListener.
package com.mapbox.maps.plugin.annotation.generated

fun interface OnPointAnnotationClickListener {
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}
