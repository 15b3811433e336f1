// Stand-in for the Mapbox Maps SDK's EGLCore (obfuscated static helpers a/b, posted by DispatchTask kinds 23/24); no EGL.
package com.mapbox.maps.renderer.egl

import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import java.util.HashSet
import java.util.LinkedList

object EGLCore {
    /** Reports a setup [error] to every registered listener. */
    fun a(listeners: HashSet<*>, error: RendererError?) {
        if (error == null) return
        listeners.filterIsInstance<RendererSetupErrorListener>().forEach { it.onError(error) }
    }

    /** Registers [listener] for setup errors. */
    fun b(listeners: LinkedList<*>, listener: RendererSetupErrorListener?) {
        if (listener == null) return
        @Suppress("UNCHECKED_CAST")
        (listeners as LinkedList<RendererSetupErrorListener>).add(listener)
    }
}
