/*
 * An RxJava Function from Throwable to a value; kinds other than 19 throw IllegalStateException
 * with the original error as its cause.
 */
package renvetro

import app.notifications.LoadingErrorState
import io.reactivex.rxjava3.functions.Function

/** Turns an error into a value a stream goes on with; kind 19: the notifications load error state. */
class ErrorMapping(val kind: Int) : Function<Throwable, Any> {
    override fun apply(e: Throwable): Any = when (kind) {
        19 -> LoadingErrorState(e)
        else -> throw IllegalStateException("No error mapping of kind $kind", e)
    }
}
