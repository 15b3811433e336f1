/*
 * One class implements four callback interfaces and routes each call by kind. A method called on
 * an instance whose kind does not serve it throws IllegalStateException, so each instance must be
 * handed only to the interface its kind belongs to.
 */
package com.mapbox.maps.module.telemetry

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import logging.Logger

/**
 * Small callbacks merged into one class; [kind] picks the one. 4: an Rx error consumer that only
 * logs (rethrowing would crash on any failed fetch); 8: a GMS failure listener that logs; 19: the
 * listener of a hint that needs no action when it closes; 22: zips two values into a Pair.
 */
class SmallCallbacks(private val kind: Int) : Consumer<Any>, OnFailureListener, BiFunction<Any, Any, Any>, () -> Unit {

    override fun accept(t: Any) {
        when (kind) {
            // The cast assumes that kinds 4 and 8 only ever receive Throwables; any other value
            // throws ClassCastException.
            4, 8 -> Logger.error(t as Throwable)
            else -> throw IllegalStateException("SmallCallbacks kind $kind is no consumer")
        }
    }

    /**
     * GMS failures reuse accept, so only kinds 4 and 8 can take them without throwing.
     */
    override fun onFailure(e: Exception) = accept(e)

    override fun apply(first: Any, second: Any): Any = when (kind) {
        22 -> Pair(first, second)
        else -> throw IllegalStateException("SmallCallbacks kind $kind is no combiner")
    }

    override fun invoke() {
        // Kind 19 does nothing when invoked; check fails only for other kinds.
        check(kind == 19) { "SmallCallbacks kind $kind is no hint listener" }
    }
}
