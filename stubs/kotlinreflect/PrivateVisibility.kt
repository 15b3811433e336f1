// Stand-in for kotlin-reflect's Private visibility (renamed internal).
package visibilities

import descriptor.Visibility

object PrivateVisibility : Visibility("private", false) {
    override val label: String
        get() = name

    override val broader: Visibility
        get() = ProtectedVisibility

    override fun compareVisibility(visibility: Visibility): Int? = Visibilities.compare(this, visibility)
}
