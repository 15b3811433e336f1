// Stand-in for the Mapbox plugin interface (renamed internal): what a map's plugin registry holds.
package app.gestures

interface MapPlugin
