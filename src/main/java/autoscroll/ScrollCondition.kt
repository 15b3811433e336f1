/*
 * A single-method check, usable as a lambda, of whether automatic page turning may run.
 */
package autoscroll

fun interface ScrollCondition {
    fun isEnabled(): Boolean
}
