// Stand-in for Mapbox common's MovementInfo: the detected movement modes.
package com.mapbox.common

class MovementInfo(val modes: List<String>)
