// Stand-in for androidx.fragment's transition callback (renamed internal); DispatchTask's kind 28 only takes it.
package transition

interface FragmentCallbacks
