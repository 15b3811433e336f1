// Stand-in for Mapbox common's Cancelable.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
