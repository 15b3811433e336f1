// Stand-in for the Mapbox Maps SDK's MapboxRenderThread (obfuscated static helper f, posted by DispatchTask kind 22); no GL.
package com.mapbox.maps.renderer

class MapboxRenderThread {

    /** Set when an event asks for a frame; there is no renderer to draw it. */
    var renderRequested = false

    companion object {
        /** Runs the event's work on this thread's behalf and notes whether it asked for a frame. */
        @JvmStatic
        fun f(thread: MapboxRenderThread, event: RenderEvent?) {
            if (event == null) return
            event.runnable?.run()
            if (event.needRender) thread.renderRequested = true
        }
    }
}
