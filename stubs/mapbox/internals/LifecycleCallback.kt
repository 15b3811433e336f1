// Stand-in for Mapbox common's lifecycle-state callback (renamed internal).
package callbacks

import com.mapbox.common.LifecycleState

fun interface LifecycleCallback {
    fun run(state: LifecycleState?)
}
