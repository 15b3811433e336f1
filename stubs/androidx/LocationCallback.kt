// Stand-in for androidx.core's LocationManagerCompat listener (renamed internal).
package location

import android.location.Location

fun interface LocationCallback {
    fun accept(location: Location?)
}
