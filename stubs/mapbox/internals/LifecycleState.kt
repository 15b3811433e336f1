// Stand-in for Mapbox common's LifecycleState.
package com.mapbox.common

enum class LifecycleState { UNKNOWN, FOREGROUND, BACKGROUND }
