/*
 * Builds a no-cache interception log line, reducing the given domain through normalizedHostOrNull
 * and writing unknown when that gives null.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.impl.normalizedHostOrNull

internal class InterceptNoCacheLog(private val domain: String) : () -> String {
    override fun invoke(): String = "Page.intercept cacheMode=noCache domain=${normalizedHostOrNull(domain) ?: "unknown"}"
}
