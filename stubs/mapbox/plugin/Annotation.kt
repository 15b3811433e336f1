// Stand-in for the Mapbox annotation plugin's Annotation: one shape a manager holds.
package com.mapbox.maps.plugin.annotation

abstract class Annotation(val id: Long)
