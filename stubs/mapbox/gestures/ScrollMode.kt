// Stand-in for the Mapbox gestures plugin's ScrollMode.
package app.gestures.settings

enum class ScrollMode { HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }
