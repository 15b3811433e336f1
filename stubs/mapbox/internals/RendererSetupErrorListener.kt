// Stand-in for the Mapbox Maps SDK's RendererSetupErrorListener.
package com.mapbox.maps.renderer

fun interface RendererSetupErrorListener {
    fun onError(error: RendererError)
}
