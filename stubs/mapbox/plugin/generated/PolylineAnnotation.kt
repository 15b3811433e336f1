// Stand-in for the Mapbox annotation plugin's PolylineAnnotation.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.LineString
import com.mapbox.maps.plugin.annotation.Annotation

class PolylineAnnotation(id: Long, val geometry: LineString, val lineWidth: Double?, val lineColor: Int?) : Annotation(id)
