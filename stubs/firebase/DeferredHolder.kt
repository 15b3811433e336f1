// Stand-in for firebase-components' LazySet (renamed internal; DispatchTask kind 3 adds to it).
package components

import javax.inject.Provider

class DeferredHolder {
    /** Null until the set is first read; until then providers wait in [pending]. */
    @Volatile
    @JvmField
    var value: MutableSet<Any?>? = null

    @JvmField
    val pending: MutableSet<Provider<*>> = HashSet()
}
