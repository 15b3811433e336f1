package app.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

class PackageVisibility(
    name: String,
    isPublic: Boolean,
) : Visibility(name, isPublic) {
    override fun getInternalDisplayName(): String = "public/*package*/"

    override fun normalize(): Visibility = Visibilities.Public.INSTANCE

    override fun compareTo(visibility: Visibility): Int? {
        if (this === visibility) return 0
        // Private ranks below this visibility (1); any other distinct visibility, protected and
        // public included, ranks above it (-1). The same instance compares equal.
        if (visibility === Visibilities.Private.INSTANCE) return 1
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
