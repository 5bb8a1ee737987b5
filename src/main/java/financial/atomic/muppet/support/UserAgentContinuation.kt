/*
 * Suspending function object that returns the page's user agent through its userAgent method.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page

internal class UserAgentContinuation(private val page: Page) : suspend () -> String? {
    override suspend fun invoke(): String? = page.userAgent()
}
