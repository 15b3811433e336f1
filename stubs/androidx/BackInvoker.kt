// Stand-in for androidx.activity's OnBackPressedDispatcher under its renamed name: the real class.
package activity

typealias BackInvoker = androidx.activity.OnBackPressedDispatcher
