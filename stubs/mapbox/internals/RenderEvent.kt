// Stand-in for the Mapbox Maps SDK's RenderEvent: work for the render thread, and whether a frame must follow.
package com.mapbox.maps.renderer

class RenderEvent(val runnable: Runnable?, val needRender: Boolean)
