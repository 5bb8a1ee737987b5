/*
 * Lazily builds a log line for reloading after a cache miss. It logs the URL's normalized host, or
 * "unknown" when the helper returns null.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.impl.normalizedHostOrNull

internal class NavigationCacheMissMessage(private val url: String) : () -> Any {

    override fun invoke(): String =
        "Page.navigation recovery=reload reason=cacheMiss domain=${normalizedHostOrNull(url) ?: "unknown"}"
}
