// Stand-in for androidx.fragment's transition fragment record (renamed internal).
package transition

import androidx.fragment.app.Fragment

class FragmentPair(@JvmField val fragment: Fragment?)
