/*
 * Coroutine body that reads the user agent string straight from the page's web view settings, on
 * the web view's thread.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import kotlinx.coroutines.CoroutineScope

internal class UserAgentQuery(private val page: Page) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = page._wv.settings.userAgentString
}
