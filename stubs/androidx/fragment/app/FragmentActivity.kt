// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment is not served here), built
// over android.app.Activity; it holds only the members Muppet and its tests call.
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle

open class FragmentActivity : Activity() {
    /** The manager of this activity's fragments (headless ones: no views). */
    val supportFragmentManager: FragmentManager = FragmentManager(this)

    override fun onStart() {
        super.onStart()
        supportFragmentManager.isStateSaved = false
    }

    override fun onResume() {
        super.onResume()
        supportFragmentManager.isStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportFragmentManager.isStateSaved = true
    }

    /** Forwards the answer to every added fragment, as androidx does for the fragment that asked. */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.fragments().forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        supportFragmentManager.destroyAll()
        super.onDestroy()
    }
}
