// Stand-in for datatransport's transport context (renamed): what a forced upload sends, at a chosen priority.
package transport

import com.google.android.datatransport.runtime.TransportContext
import scheduling.Priority

class Request(val context: TransportContext) {
    fun build(priority: Priority): TransportContext = context.withPriority(priority)
}
