/*
 * Coroutine body that loads the request in the page's web view, first converting its URL with
 * toHttps and sending an empty header map when the request has no headers.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.http.Request
import financial.atomic.muppet.http.toHttps
import kotlinx.coroutines.CoroutineScope

internal class LoadRequestCoroutine(
    private val page: Page,
    private val request: Request,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // WebView calls must run on the web view's own thread, so the launching scope must use
        // that dispatcher.
        page._wv.loadUrl(request.url.toHttps(), request.headers ?: emptyMap())
    }
}
