/*
 * Pairs an icon resource and a title resource with their section, compared by value.
 */
package widgets

data class NavigationEntry(val iconRes: Int, val titleRes: Int, val kind: NavigationSection)
