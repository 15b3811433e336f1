// Stand-in for androidx.lifecycle's DispatchQueue (obfuscated name the real jar lacks; DispatchTask kind 16 enqueues into it).
package androidx.lifecycle

import java.util.ArrayDeque
import java.util.Queue

class f_2 {
    @JvmField
    val d: Queue<Runnable> = ArrayDeque()

    private var draining = false

    /** Runs queued work in order; a runnable enqueued while draining runs in the same pass, never re-entrantly. */
    fun a() {
        if (draining) return
        draining = true
        try {
            while (true) (d.poll() ?: break).run()
        } finally {
            draining = false
        }
    }
}
