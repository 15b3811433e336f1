// Stand-in for datatransport's Priority under its renamed package: the real enum.
package scheduling

typealias Priority = com.google.android.datatransport.Priority
