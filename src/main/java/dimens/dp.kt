/*
 * Converts an Int of dp to pixels through EdgeToEdgeHelper, as Int or as Float, in the property
 * form and the function form alike.
 */
package dimens

import insets.EdgeToEdgeHelper

/** dp to px, as a property and as a function, for the two forms callers use. */
val Int.dp: Int
    get() = EdgeToEdgeHelper.dpToPx(this)

fun Int.dp(): Int = EdgeToEdgeHelper.dpToPx(this)

val Int.dpF: Float
    get() = EdgeToEdgeHelper.dpToPxFloat(this)

fun Int.dpF(): Float = EdgeToEdgeHelper.dpToPxFloat(this)
