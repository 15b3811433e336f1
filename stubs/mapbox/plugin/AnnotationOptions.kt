// Stand-in for the Mapbox annotation plugin's AnnotationOptions: builds an annotation with the id its manager gives.
package com.mapbox.maps.plugin.annotation

interface AnnotationOptions<T : Annotation> {
    fun build(id: Long): T
}
