// Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment is not served here); it
// holds only the members Muppet calls and commits at once rather than on the next main-loop turn.
package androidx.fragment.app

class FragmentTransaction internal constructor(private val manager: FragmentManager) {
    private val pending = ArrayList<Pair<Fragment, String?>>()

    fun add(fragment: Fragment, tag: String?): FragmentTransaction {
        pending += fragment to tag
        return this
    }

    /** Attaches the added fragments to the activity and runs their onCreate; -1: no back stack. */
    fun commitAllowingStateLoss(): Int {
        pending.forEach { (fragment, tag) -> manager.add(fragment, tag) }
        pending.clear()
        return -1
    }
}
