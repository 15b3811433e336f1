// Stand-in for Mapbox bindgen's Expected: either an error or a value.
package com.mapbox.bindgen

class Expected<E, V>(val error: E?, val value: V?)
