// Stand-in for kotlin-reflect's Protected visibility (renamed internal).
package visibilities

import descriptor.Visibility

object ProtectedVisibility : Visibility("protected", false) {
    override val label: String
        get() = name

    override val broader: Visibility
        get() = PublicVisibility

    override fun compareVisibility(visibility: Visibility): Int? = Visibilities.compare(this, visibility)
}
