// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment is not served here), kept by
// the stand-in FragmentActivity; it holds only the members Muppet calls.
package androidx.fragment.app

class FragmentManager internal constructor(private val host: FragmentActivity) {
    private val added = LinkedHashMap<String?, Fragment>()

    /** True once the activity has saved its state, until it starts again. */
    var isStateSaved: Boolean = false
        internal set

    fun findFragmentByTag(tag: String?): Fragment? = added[tag]

    fun beginTransaction(): FragmentTransaction = FragmentTransaction(this)

    internal fun add(fragment: Fragment, tag: String?) {
        check(!host.isDestroyed) { "Activity has been destroyed" }
        fragment.activity = host
        added[tag] = fragment
        fragment.onCreate(null)
    }

    internal fun fragments(): List<Fragment> = added.values.toList()

    internal fun destroyAll() {
        val all = fragments()
        added.clear()
        all.forEach {
            it.onDestroy()
            it.activity = null
        }
    }
}
