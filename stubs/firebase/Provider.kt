// Stand-in for firebase-components' Provider under its renamed name: javax.inject's Provider of anything.
package inject

typealias Provider = javax.inject.Provider<*>
