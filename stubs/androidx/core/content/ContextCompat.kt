// Stand-in for androidx.core.content.ContextCompat (androidx.core is not served here), built over
// android.content.Context; it holds only the member Muppet calls.
package androidx.core.content

import android.content.Context
import android.os.Process

object ContextCompat {
    /** PERMISSION_GRANTED or PERMISSION_DENIED for [permission] in this process, as in androidx. */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
