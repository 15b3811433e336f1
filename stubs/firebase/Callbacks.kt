// Stand-in for firebase-components' deferred handler (renamed internal): told once the provider is available.
package inject

import javax.inject.Provider

fun interface Callbacks {
    fun dispatch(provider: Provider<*>)
}
