// Stand-in for the Mapbox gestures plugin (renamed internal): holds the gesture settings; no touch handling.
package app.gestures

import app.gestures.settings.GesturesSettings
import app.gestures.settings.ScrollMode

class GesturesPluginImpl : MapPlugin {
    var internalSettings = GesturesSettings(
        true, true, true, true, true, ScrollMode.HORIZONTAL_AND_VERTICAL, true, true, true, null,
        true, true, true, true, false, 1.0f, true
    )
}
