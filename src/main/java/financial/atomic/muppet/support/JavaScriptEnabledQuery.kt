package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Reads whether JavaScript is enabled in the page's WebView. */
internal class JavaScriptEnabledQuery(
    private val page: Page,
) : suspend (CoroutineScope) -> Boolean {
    /** Returns the WebView's JavaScript-enabled setting. */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // The scope argument is unused; the setting is read directly at call time.
        return page._wv.settings.javaScriptEnabled
    }
}
