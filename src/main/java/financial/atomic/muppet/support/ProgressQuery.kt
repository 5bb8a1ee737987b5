package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Reads the loading progress of the page's WebView. */
internal class ProgressQuery(
    private val page: Page,
) : suspend (CoroutineScope) -> Int {
    /** Returns the WebView's current progress. */
    override suspend fun invoke(scope: CoroutineScope): Int {
        // Read at call time; WebView reports progress in the range 0 to 100.
        return page._wv.progress
    }
}
