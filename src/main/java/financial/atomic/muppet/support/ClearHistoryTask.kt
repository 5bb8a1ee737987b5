package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Clears the navigation history of the page's WebView. */
internal class ClearHistoryTask(private val page: Page) : suspend (CoroutineScope) -> Unit {
    /** Clears the WebView's navigation history. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Only history is cleared; cache and form data stay, unlike ClearCacheTask.
        page._wv.clearHistory()
    }
}
