package app.callbacks

/** The plain Kotlin lambdas the callback adapters call through. */
typealias ActionFunction = (Any?) -> Any?
