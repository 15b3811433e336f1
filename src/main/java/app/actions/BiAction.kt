/*
 * Untyped two-argument callback: its inputs and result may be any value or null.
 */
package app.actions

typealias BiAction = (Any?, Any?) -> Any?
