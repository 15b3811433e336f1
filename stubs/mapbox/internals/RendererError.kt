// Stand-in for the Mapbox Maps SDK's RendererError.
package com.mapbox.maps.renderer

enum class RendererError { OUT_OF_MEMORY, EGL_INIT_FAILED }
