// Stand-in for kotlin-reflect's Public visibility (renamed internal).
package visibilities

import descriptor.Visibility

object PublicVisibility : Visibility("public", true) {
    override val label: String
        get() = name

    override val broader: Visibility
        get() = this

    override fun compareVisibility(visibility: Visibility): Int? = Visibilities.compare(this, visibility)
}
