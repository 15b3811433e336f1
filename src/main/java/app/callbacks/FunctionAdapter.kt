/*
 * Adapts stored callbacks to RxJava's Consumer, Function and BiFunction interfaces, so one class
 * can be passed to any of those operators. The kind code set at construction picks, in each
 * method, how target is cast and invoked. Most imported callback names are aliases of
 * ActionFunction, so nearly every branch calls the same invoke. A kind that does not match
 * target's real type throws ClassCastException at the first call, not at construction.
 */
package app.callbacks

import app.actions.BiAction
import app.callbacks.ActionFunction
import app.callbacks.ActionFunction as MethodCallback
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import app.callbacks.ActionFunction as ActionHandler
import app.callbacks.ActionFunction as ListFunction
import app.callbacks.ActionFunction as ResultFunction
import app.callbacks.ActionFunction as RestaurantFunction
import app.callbacks.ActionFunction as ValueFunction
import app.menu.MenuFunctionAdapter
import app.callbacks.ActionFunction as ClickPredicate
import com.telvavik.deliveryguru.utils.Irrelevant

class FunctionAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Consumer<Any?>, Function<Any, Any?>, BiFunction<Any, Any, Any> {

    /**
     * As a Consumer the callback's result is dropped. Only kind 22 casts target to
     * MenuFunctionAdapter; every other kind goes through ActionFunction.
     */
    override fun accept(value: Any?) {
        when (kind) {
            13 -> (target as ActionFunction).invoke(value)
            25 -> (target as ListFunction).invoke(value)
            22 -> (target as MenuFunctionAdapter).invoke(value)
            1 -> (target as MethodCallback).invoke(value)
            23, 24 -> (target as ActionHandler).invoke(value)
            else -> (target as ListFunction).invoke(value)
        }
    }

    override fun apply(t: Any): Any? = when (kind) {
        18 -> (target as MappingFunction).invoke(t)
        15 -> (target as ActionFunction).invoke(t)
        // Kinds 11 and 28 run the callback only for its effect and return Irrelevant.INSTANCE, so
        // the function still returns a non-null value.
        11 -> {
            (target as ActionFunction).invoke(t)
            Irrelevant.INSTANCE
        }
        17 -> (target as ActionFunction).invoke(t)
        16 -> (target as ActionFunction).invoke(t)
        5 -> (target as ValueFunction).invoke(t)
        14 -> (target as MappingFunction).invoke(t)
        8 -> (target as MappingFunction).invoke(t)
        12 -> (target as MappingFunction).invoke(t)
        20 -> (target as MappingFunction).invoke(t)
        3 -> (target as ValueFunction).invoke(t)
        7 -> (target as ValueFunction).invoke(t)
        2 -> (target as MappingFunction).invoke(t)
        10 -> (target as ResultFunction).invoke(t)
        9 -> (target as RestaurantFunction).invoke(t)
        19, 21 -> (target as MethodCallback).invoke(t)
        // Kind 0 ignores the input and returns the stored target itself, acting as a constant
        // mapper.
        0 -> target
        28 -> {
            (target as MappingFunction).invoke(t)
            Irrelevant.INSTANCE
        }
        26 -> (target as ListFunction).invoke(t)
        else -> (target as ClickPredicate).invoke(t)
    }

    /**
     * Both branches behave the same, so kind does not change the result: the pair goes to BiAction
     * and Irrelevant.INSTANCE is returned.
     */
    override fun apply(t: Any, u: Any): Any = when (kind) {
        4 -> {
            (target as BiAction).invoke(t, u)
            Irrelevant.INSTANCE
        }
        else -> {
            (target as BiAction).invoke(t, u)
            Irrelevant.INSTANCE
        }
    }
}
