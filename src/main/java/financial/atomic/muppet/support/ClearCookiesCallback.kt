/*
 * Turns the WebView's cookie-clearing callback into a suspended coroutine, resuming it with the
 * Boolean the platform passes back.
 */
package financial.atomic.muppet.support

import android.webkit.ValueCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ClearCookiesCallback(
    private val continuation: Continuation<Boolean>,
) : ValueCallback<Boolean> {
    /** Resumes with whether any cookie was removed. */
    override fun onReceiveValue(value: Boolean) = continuation.resume(value)
}
