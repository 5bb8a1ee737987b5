package financial.atomic.muppet.support

import android.view.View

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Brings the page's WebView to the front and requests focus for it. */
internal class FocusRequest(
    private val page: Page,
) : suspend (CoroutineScope) -> Boolean {
    /** Sends the page's WebView to the top and reports whether focus was accepted. */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // The WebView must be a View for the hierarchy calls below.
        val view = page._wv as View
        // Raised above its siblings before focus is requested; requestFocus may still return
        // false.
        view.bringToFront()
        return view.requestFocus()
    }
}
