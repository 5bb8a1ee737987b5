/*
 * Lazily builds a log line for a failed navigation, with the error text and code. The URL is
 * reduced to its normalized host, or to "unknown" when the helper returns null.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.impl.normalizedHostOrNull

internal class NavigationFailedMessage(
    private val error: String,
    private val errorCode: Int,
    private val url: String
) : () -> Any {

    override fun invoke(): String =
        "Page.navigation failed error=$error errorCode=$errorCode domain=${normalizedHostOrNull(url) ?: "unknown"}"
}
