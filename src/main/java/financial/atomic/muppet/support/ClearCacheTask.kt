package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Clears the cache, form data and history of the page's WebView. */
internal class ClearCacheTask(private val page: Page) : suspend (CoroutineScope) -> Unit {
    /** Clears cache, form data, and history. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Passing true also removes disk-cached files, not only the in-memory cache.
        page._wv.clearCache(true)
        page._wv.clearFormData()
        page._wv.clearHistory()
    }
}
