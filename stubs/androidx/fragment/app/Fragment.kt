// Stand-in for androidx.fragment.app.Fragment (androidx.fragment is not served here): a headless
// fragment over the real android.app.Activity of its stand-in FragmentActivity; it holds only the
// members Muppet calls.
package androidx.fragment.app

import android.os.Bundle

open class Fragment {
    /** The activity this fragment is added to, or null before it is added and after onDestroy. */
    var activity: FragmentActivity? = null
        internal set

    fun requireActivity(): FragmentActivity =
        activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onDestroy() {}

    /** Asks through the activity's android.app.Activity.requestPermissions. */
    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        requireActivity().requestPermissions(permissions, requestCode)
    }

    /** Called by the stand-in FragmentActivity with the answer to a permission request. */
    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {}
}
