/*
 * Adapts one target callable to the callback interfaces used by RxJava subscribe, GMS task
 * listeners and the navigation widget. Every entry point ends in call, which picks how to invoke
 * the target from its runtime type. accept, onSuccess and onNavigationItemClick go through
 * consume, where kind 22 casts the target to the code-screen controller instead.
 */
package app.callbacks

import authflow.CodeViewController
import com.google.android.gms.tasks.OnSuccessListener
import com.telvavik.deliveryguru.utils.Irrelevant
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import widgets.NavigationListener
import widgets.NavigationSection

/**
 * Calls through from RxJava, GMS and view callbacks to [target] (a Kotlin lambda, an Rx Consumer
 * or an Rx Function). The interface method invoked decides the call; [kind] changes it only for
 * 11 (the result is replaced by Irrelevant) and 22 (the code screen's show animation ended).
 */
class ActionConsumer(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : Consumer<Any>, Function<Any, Any>, BiFunction<Any, Any, Any>, Action, OnSuccessListener<Any?>,
    NavigationListener {

    val delegate: Any get() = target

    @Suppress("UNCHECKED_CAST")
    private fun call(value: Any?): Any? = when (target) {
        is Function1<*, *> -> (target as (Any?) -> Any?).invoke(value)
        is Consumer<*> -> (target as Consumer<Any?>).accept(value)
        is Function<*, *> -> (target as Function<Any?, Any?>).apply(value)
        is Function0<*> -> target.invoke()
        else -> throw IllegalStateException("ActionConsumer kind $kind cannot call ${target.javaClass.name}")
    }

    override fun accept(value: Any) = consume(value)

    private fun consume(value: Any?) {
        if (kind == 22) (target as CodeViewController).onShowAnimationEnd() else call(value)
    }

    /** RxJava takes no null results, so a target that returns null fails here as in RxJava. */
    override fun apply(value: Any): Any {
        val result = call(value)
        // With kind 11 the target's result is thrown away, so a target that returns null still
        // succeeds; every other kind passes the result on.
        return if (kind == 11) Irrelevant.INSTANCE else result!!
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any, second: Any): Any = (target as (Any?, Any?) -> Any?).invoke(first, second)!!

    override fun run() {
        // An Rx Action has no value, so the target receives null.
        call(null)
    }

    override fun onSuccess(value: Any?) = consume(value)

    override fun onNavigationItemClick(section: NavigationSection) = consume(section)
}
