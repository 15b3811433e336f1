package app.visibility

import descriptor.Visibility
import visibilities.PrivateVisibility
import visibilities.PublicVisibility
import visibilities.Visibilities

class PackageVisibility(
    name: String,
    isPublic: Boolean,
) : Visibility(name, isPublic) {
    override val label: String
        get() = "public/*package*/"

    override val broader: Visibility
        get() = PublicVisibility

    override fun compareVisibility(visibility: Visibility): Int? {
        if (this === visibility) return 0
        // read only, the value is not used
        Visibilities.tracker
        // Private ranks below this visibility (1); any other distinct visibility, protected and
        // public included, ranks above it (-1). The same instance compares equal.
        if (visibility === PrivateVisibility) return 1
        return -1
    }

    companion object {
        @JvmField
        val PACKAGE = PackageVisibility(
            "package",
            false,
        )
    }
}
