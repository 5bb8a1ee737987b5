package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Brings the page's WebView to the front and requests focus for it. */
internal class FocusRequest(
    private val page: Page,
) : suspend (CoroutineScope) -> Boolean {
    /** Sends the page's WebView to the top and reports whether focus was accepted. */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Raised above its siblings before focus is requested; requestFocus may still return
        // false.
        page._wv.bringToFront()
        return page._wv.requestFocus()
    }
}
