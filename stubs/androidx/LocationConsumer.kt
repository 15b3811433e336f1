// Stand-in for androidx.core's location consumer (renamed internal).
package transition

import android.location.Location

fun interface LocationConsumer {
    fun accept(location: Location?)
}
