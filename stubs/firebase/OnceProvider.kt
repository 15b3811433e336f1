// Stand-in for firebase-components' OptionalProvider (renamed internal; DispatchTask kind 2 sets it once).
package components

import inject.Callbacks

class OnceProvider(@JvmField var callbacks: Callbacks?) {
    /** [UNSET] until a provider is set. */
    @Volatile
    @JvmField
    var value: Any? = UNSET

    companion object {
        @JvmField
        val UNSET = Any()
    }
}
