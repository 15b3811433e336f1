// Stand-in for the Mapbox annotation plugin's AnnotationManager: keeps its annotations in memory; nothing is drawn.
package com.mapbox.maps.plugin.annotation

abstract class AnnotationManager<T : Annotation, O : AnnotationOptions<T>> {

    val annotations = ArrayList<T>()

    private var nextId = 0L

    fun create(options: O): T = options.build(nextId++).also { annotations.add(it) }

    fun delete(annotation: T) {
        annotations.remove(annotation)
    }

    fun deleteAll() {
        annotations.clear()
    }

    fun onDestroy() {
        annotations.clear()
    }
}
