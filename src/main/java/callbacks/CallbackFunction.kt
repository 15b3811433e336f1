/*
 * As an Rx Action, run() passes for kind 14 and throws IllegalStateException for any other kind.
 */
package callbacks

import io.reactivex.rxjava3.functions.Action

/** Completion callbacks; kind 14 is the one of a call whose completion needs no further step. */
class CallbackFunction(val kind: Int) : Action {
    override fun run() = check(kind == 14) { "No completion callback of kind $kind" }
}
