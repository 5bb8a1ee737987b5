/*
 * Coroutine body that reads the web view's current URL, which can be null, so it must run on the
 * web view's thread.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import kotlinx.coroutines.CoroutineScope

internal class PageUrlQuery(private val page: Page) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = page._wv.url
}
